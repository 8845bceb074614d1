/*
 * Stand-in for the album generator (the host that loads a skin), which can't be had here: the album
 * being made, with only the members that the skin and the example call.
 */
package se.datadosen.jalbum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.lang.Rational;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import se.datadosen.util.FormattedDate;

public class AlbumBean {

	/** The file in an image folder that holds its items' titles and comments. */
	public static final String COMMENTS_FILE = "comments.properties";

	private static final Set<String> IMAGE_SUFFIXES = new HashSet<>(Arrays.asList(ImageIO.getReaderFileSuffixes()));

	private final File imageDirectory;
	private final File outputDirectory;
	private final Map<String, Object> skinVariables = new HashMap<>();
	private final Map<String, Object> userVariables = new HashMap<>();
	private final Map<File, Map<String, Object>> fileVariables = new HashMap<>();

	public AlbumBean(File imageDirectory, File outputDirectory) {
		this.imageDirectory = imageDirectory;
		this.outputDirectory = outputDirectory;
	}

	public File getImageDirectory() {
		return imageDirectory;
	}

	public File getOutputDirectory() {
		return outputDirectory;
	}

	public Map<String, Object> getSkinVariables() {
		return skinVariables;
	}

	public Map<String, Object> getUserVariables() {
		return userVariables;
	}

	public Map<File, Map<String, Object>> getFileVariables() {
		return fileVariables;
	}

	/**
	 * The album's items in a folder, sorted by name: its images, and its subfolders too when
	 * withFolders is true. The output folder, where it lies among them, is left out.
	 */
	public File[] listFiles(File dir, boolean withFolders, File outputDir) throws IOException {
		File[] items = dir.listFiles(f -> !f.isHidden() && !same(f, outputDir)
				&& (f.isDirectory() ? withFolders : isImage(f)));
		if (items == null) {
			throw new IOException("not a folder: " + dir);
		}
		Arrays.sort(items);
		return items;
	}

	/** Computes one item's variables into the map of each file's variables. */
	public void registerVariables(File file, File outputDir) throws IOException {
		Map<String, Object> vars = new HashMap<>();
		vars.put("fileName", file.getName());
		vars.put("fileDate", new FormattedDate(file.lastModified()));
		if (file.isDirectory()) {
			vars.put("imagePath", "res/folder.gif");
			vars.put("imageWidth", 0);
			vars.put("imageHeight", 0);
		} else {
			vars.put("imagePath", "slides/" + file.getName());
			readSize(file, vars);
			readExif(file, vars);
		}
		Properties comments = new Properties();
		File commentsFile = new File(file.getAbsoluteFile().getParentFile(), COMMENTS_FILE);
		if (commentsFile.isFile()) {
			try (Reader r = new InputStreamReader(new FileInputStream(commentsFile), StandardCharsets.UTF_8)) {
				comments.load(r);
			}
		}
		putIfSet(vars, "fileTitle", comments.getProperty(file.getName() + ".title"));
		putIfSet(vars, "comment", comments.getProperty(file.getName() + ".comment"));
		fileVariables.put(file, vars);
	}

	/** The image's width and height, read from its header without decoding the image. */
	private static void readSize(File file, Map<String, Object> vars) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				throw new IOException("not an image: " + file);
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				vars.put("imageWidth", reader.getWidth(0));
				vars.put("imageHeight", reader.getHeight(0));
			} finally {
				reader.dispose();
			}
		}
	}

	private static void readExif(File file, Map<String, Object> vars) throws IOException {
		Metadata metadata;
		try {
			metadata = ImageMetadataReader.readMetadata(file);
		} catch (ImageProcessingException e) {
			return; // no metadata that can be read: the EXIF variables stay unset
		}
		ExifIFD0Directory camera = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
		if (camera != null) {
			putIfSet(vars, "cameraMake", camera.getString(ExifIFD0Directory.TAG_MAKE));
			putIfSet(vars, "cameraModel", camera.getString(ExifIFD0Directory.TAG_MODEL));
		}
		ExifSubIFDDirectory shot = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
		if (shot != null) {
			Date original = shot.getDateOriginal(TimeZone.getDefault());
			if (original != null) {
				vars.put("originalDate", new FormattedDate(original.getTime()));
			}
			Rational exposure = shot.getRational(ExifSubIFDDirectory.TAG_EXPOSURE_TIME);
			if (exposure != null) {
				vars.put("exposureTime", exposure.toSimpleString(false));
			}
			Rational fNumber = shot.getRational(ExifSubIFDDirectory.TAG_FNUMBER);
			if (fNumber != null) {
				vars.put("aperture", fNumber.toSimpleString(true));
			}
		}
	}

	private static void putIfSet(Map<String, Object> vars, String name, String value) {
		if (value != null && !value.trim().isEmpty()) {
			vars.put(name, value.trim());
		}
	}

	private static boolean isImage(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return f.isFile() && dot > 0 && IMAGE_SUFFIXES.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	private static boolean same(File f, File other) {
		return other != null && f.toPath().toAbsolutePath().normalize().equals(other.toPath().toAbsolutePath().normalize());
	}
}
