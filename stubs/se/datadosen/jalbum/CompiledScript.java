/*
 * Stand-in for the album generator (the host that loads a skin), which can't be had here: the base
 * of the skin's classes, with only the members that the skin and the example call.
 */
package se.datadosen.jalbum;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class CompiledScript {

	public final AlbumBean engine;
	/** The album's items and their variables: the bean's map. */
	public final Map<File, Map<String, Object>> fileVariables;
	/** The items of the folder whose page is being made. */
	public File[] files = new File[0];
	public File outputDirectory;
	public File imageDirectory;
	/** The current page's script variables; the host sets them. */
	public final Map<String, Object> variables = new HashMap<>();

	public CompiledScript(AlbumBean engine) {
		this.engine = engine;
		this.fileVariables = engine.getFileVariables();
		this.imageDirectory = engine.getImageDirectory();
		this.outputDirectory = engine.getOutputDirectory();
	}

	public Object get(String name) {
		return variables.get(name);
	}
}
