import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.datadosen.jalbum.AlbumBean;

/**
 * The skin's jobs, through MySkin created with the host stand-in's AlbumBean as the host creates it.
 */
class MySkinTest {

	/** What the skin prints: its stdout is bound to System.out when the skin's class is first used. */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static {
		PrintStream original = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				original.write(b);
			}
		}, true));
	}

	@TempDir
	File dir;
	AlbumBean bean;

	@BeforeEach
	void newAlbum() {
		bean = new AlbumBean(new File(dir, "images"), new File(dir, "out"));
		printed.reset();
	}

	MySkin skin() {
		return new MySkin(bean);
	}

	String printed() {
		return printed.toString(StandardCharsets.UTF_8);
	}

	@Test
	void startPrintsBannerNamesGalleryAndReadsTestMode() {
		MySkin skin = skin();
		skin.variables.put("skin", "MySkin");
		skin.setup("gallery", null);
		assertTrue(printed().contains("******** MySkin (version " + Constants.skinVersion + ") ********"), printed());
		assertEquals("gallery.xml", skin.galleryName());
		assertFalse(skin.testMode);

		bean.getSkinVariables().put("testMode", true);
		skin.setup("gallery", ".html");
		assertEquals("gallery.html", skin.galleryName());
		assertTrue(skin.testMode);
	}
}
