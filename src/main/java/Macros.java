import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import se.datadosen.jalbum.CompiledScript;

/**
 * Loads the skin's texts, the properties file texts.properties shipped beside the skin's classes.
 */
public class Macros {

	public static Properties loadProperties(CompiledScript script) {
		Properties props = new Properties();
		try (Reader r = new InputStreamReader(script.getClass().getResourceAsStream("/texts.properties"),
				StandardCharsets.UTF_8)) {
			props.load(r);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return props;
	}
}
