/*
 * Shared helpers for a jAlbum skin script. They read settings from the current scope, the skin
 * variables and the user variables. They build HTML title and description captions, emit a dTree
 * folder menu and background CSS, and can mirror the album output into a media-server directory.
 * The constructor loads properties. setup opens a "_media_" list file when copying is enabled,
 * postProcessIndex appends one line per index entry, and cleanup replays that list to create
 * folders and copy images. prevTitle and prevComment persist between calls so captions can carry
 * over from the previous image.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import se.datadosen.jalbum.AlbumBean;
import se.datadosen.jalbum.CompiledScript;
import se.datadosen.util.FormattedDate;
import se.datadosen.util.IO;

public abstract class MySkinAbstract extends CompiledScript {

	/**
	 * Captured once when the class loads, so progress output keeps going to the stream that
	 * System.out held at that moment.
	 */
	public static final PrintStream stdout = System.out;

	private static final boolean debug = false;
	/**
	 * The list file in the root output directory. setupMediaFiles creates it, and
	 * processMediaFiles reads it and then deletes it.
	 */
	public File mediaFile = null;
	public Properties props = null;
	private FileOutputStream mediaFPStream = null;
	/**
	 * Non-null only after setupMediaFiles opened the list file; postProcessIndex and cleanup use
	 * this as their switch, and processMediaFiles sets it back to null once closed.
	 */
	public PrintStream mediaFP = null;
	/**
	 * When true, media copying prints mkdir, cp and rm commands instead of touching the disk.
	 */
	public boolean testMode = false;
	/**
	 * The last non-null title, reused for untitled images while reuseTitle is on.
	 */
	public String prevTitle = null;
	public String prevComment = null;

	private String galleryBase;
	
	private String galleryExtension;

	public MySkinAbstract(AlbumBean bean) {
		super(bean);
		props = Macros.loadProperties(this);
	}

	/**
	 * A null extension becomes ".xml", so setup("gallery", null) makes galleryName return
	 * "gallery.xml". Test mode is on only when the variable holds Boolean true.
	 */
	public void setup(String galleryBase, String ext) {

		Object skin = getVar("skin");

		stdout.printf("\n******** " + skin + " (version " + Constants.skinVersion + ") ********\n");
		stdout.flush();

		this.galleryBase = galleryBase;
		if (ext == null) {
			ext = ".xml";
		}
		this.galleryExtension = ext;

		Object tmp = getVar(Constants.testMode);
		testMode = (tmp != null && ((Boolean)tmp));
		setupMediaFiles();
	}

	public void preProcessIndex(PrintWriter out) {
	}

	/**
	 * Media entries are appended only when the list file was opened in setup.
	 */
	public void postProcessIndex(PrintWriter out) {
		stdout.flush();
		if (mediaFP != null) {
			updateMediaFiles();
		}
	}

	public void cleanup() {
		if (mediaFP != null) {
			processMediaFiles();
		}
	}
	
	public String galleryName() {
		return galleryBase + galleryExtension;
	}

	/**
	 * Lookup order is the current scope, then the skin variables if the key exists there (even
	 * when it maps to null), then the user variables. A null or empty-string result yields def, so
	 * a user variable set to "" with def false returns false.
	 */
	public Object getVar(String name, Object def) {
		Object v;

		if ((v = get(name)) == null) {
			if (engine.getSkinVariables().containsKey(name)) {
				v = engine.getSkinVariables().get(name);
			} else {
				v = engine.getUserVariables().get(name);
			}
		}

		return (v == null || (v instanceof String && v.equals(""))) ? def : v;
	}

	public Object getVar(String name) {
		return getVar(name, null);
	}

	/**
	 * Writes into the "current" variable map, so the value is visible to the file being processed
	 * now.
	 */
	public void setFileVar(Object key, Object val) {
		Map<Object, Object> current = (Map)getVar("current");
		current.put(key, val);
	}

	public String getProp(String key, String def) {
		return props.getProperty(key, def);
	}

	public String getProp(String key) {
		return getProp(key, null);
	}

	/**
	 * When the engine has no variables for this file yet, it registers them against
	 * outputDirectory and reads again. An IOException or a still-missing map returns def.
	 */
	public Object getAlbumFileProp(File file, String prop, String def) {

		Map<Object, Object> m;
		Object v = null;

		if ((m = (Map)fileVariables.get(file)) == null) {
			try {
				engine.registerVariables(file, outputDirectory);
				m = (Map)fileVariables.get(file);
			} catch (IOException e) {
				v = null;
			}
		}

		if (m != null) {
			v = m.get(prop);
		}

		return (v == null) ? def : v;
	}

	//------------------------------------
	// String hacking
	//------------------------------------

	public String fixFolder(String s) {

		boolean fixFolderNames = (Boolean)getVar("fixFolderNames");

		String tmp = s.replace("'", "\\'");
		if (fixFolderNames) { tmp = tmp.replace('_', ' '); }
		return tmp;
	}

	/**
	 * dateMode is compared with the display texts stored in the properties. The exif choice
	 * returns originalDate even when it is null, and the file choice returns fileDate. Any other
	 * value, including the default "either" text, prefers originalDate and falls back to fileDate.
	 */
	public FormattedDate getFileDate() {

		FormattedDate originalDate = (FormattedDate)getVar("originalDate");
		FormattedDate fileDate     = (FormattedDate)getVar("fileDate");

		String dateMode = (String)getVar("dateMode", getProp(Constants.date_either));
		FormattedDate datePref = null;

		if (dateMode.equals(getProp(Constants.date_exif))) {
			datePref = (originalDate != null) ? originalDate : null;
		} else if (dateMode.equals(getProp(Constants.date_file))) {
			datePref = fileDate;
		} else {
			datePref = (originalDate != null) ? originalDate : fileDate;
		}

		return datePref;
	}

	/**
	 * Returns null when there is no title and none to reuse; addTags wraps the title in a font tag
	 * using titlecolor and the ui.title_size_value property.
	 */
	public String getFileTitle(boolean addTags) {

		String fileTitle    = (String)getVar("fileTitle");
		Object titleColor    = getVar("titlecolor");
		String titleSizeText = getProp("ui.title_size_value");

		int imageNum = (Integer)getVar("imageNum");
		Object indexNum  = getVar("indexNum");

		boolean reuseTitle = (Boolean)getVar("reuseTitle", false);

		if (reuseTitle) {
			// At the first image of the first index page the held title is dropped, so a title
			// from earlier processing is not carried in.
			if (imageNum == 1 && (indexNum == null || (Integer)indexNum == 1)) {
				prevTitle = null;
			}
			if (fileTitle == null) {
				fileTitle = prevTitle;
			}
		}

		if (fileTitle != null) {
			prevTitle = fileTitle;
			if (addTags) {
				return "<font color=\"" + titleColor + "\" size=\"" + titleSizeText + "\">" + fileTitle + "</font>";
			} else {
				return fileTitle;
			}
		}

		return null;
	}

	/**
	 * Sections are appended in a fixed order: comment, EXIF block, standalone EXIF date, then
	 * filename or link. A non-empty result is wrapped in a font tag. Example with doBreak true,
	 * parenthetical false, comment "Sunset", date D, model "X100", exposure "1/250", aperture "8":
	 * "Sunset<br><br><br>D<br>X100<br>1/250 | F8<br>".
	 */
	public String getDescription(boolean doBreak, boolean parenthetical, boolean doLink) {

		boolean descExifCaption     = (Boolean)getVar("exifCaption");
		boolean descExifDate        = (Boolean)getVar("exifDate", false);
		boolean descCommentsCaption = (Boolean)getVar("commentsCaption");
		boolean descFilenameCaption = (Boolean)getVar("filenameCaption");

		Object cameraModel        = getVar("cameraModel");
		Object cameraMake         = getVar("cameraMake");
		Object exposureTime       = getVar("exposureTime");
		Object aperture           = getVar("aperture");
		Object fileName           = getVar("fileName");
		String descCommentsText   = (String)getVar("comment");
		FormattedDate descFileDate = getFileDate();
		Object showLink           = getVar("showlink");
		Object showLinkName       = getVar("showlinkName");
		// The showlink setting only counts when the caller asks for links.
		boolean descShowLink       = (doLink && showLink != null && (Boolean)showLink);

		boolean haveText = false;

		String fileDescription = "";

		// In parenthetical mode the exposure data sits in " (...)" on the same line, and the
		// trailing line ends are dropped.
		String newline = doBreak ? "<br>" : "\n";
		String preEoL  = parenthetical ? "" : newline;
		String oText   = parenthetical ? " (" : "";
		String cText   = parenthetical ? ")" : "";

		Object originalPath = getVar("originalPath");
		Object imagePath    = getVar("imagePath");
		// The link prefers the original image over the scaled one.
		Object imageLink    = (originalPath != null) ? originalPath : imagePath;

		String descriptionSizeText = getProp("ui.description_size_value");
		Object txtColor				= getVar("txtcolor");

		if (descCommentsCaption) {

			boolean reuseComment = (Boolean)getVar("reuseComment", false);

			int imageNum = (Integer)getVar("imageNum");
			Object indexNum  = getVar("indexNum");

			if (reuseComment) {
				// Same reset rule as for titles, applied to the reused comment.
				if (imageNum == 1 && (indexNum == null || (Integer)indexNum == 1)) {
					prevComment = null;
				}
				if (descCommentsText == null) {
					descCommentsText = prevComment;
				}
			}

			if (descCommentsText != null) {
				prevComment = descCommentsText;
				fileDescription += descCommentsText + preEoL;
				haveText = true;
			}
		}

		if (descExifCaption) {

			// A preceding comment is separated from the EXIF block by a blank line.
			if (haveText) fileDescription += newline + preEoL;

			if (descFileDate != null) {
				fileDescription += descFileDate;
			}

			if (cameraModel != null) {
				fileDescription += newline;
				if (cameraMake != null) {
					// When the model already contains the make text (make "ABC", model "ABC 10"),
					// only the model is printed, to avoid "ABC ABC 10".
					if (((String)cameraModel).indexOf((String)cameraMake) != -1) {
						fileDescription += cameraModel;
					} else {
						fileDescription += cameraMake + " " + cameraModel;
					}
				} else {
					fileDescription += cameraModel;
				}
				fileDescription += preEoL;
			} else if (cameraMake != null) {
				fileDescription += newline;
				fileDescription += cameraMake + preEoL;
			}

			if (exposureTime != null || aperture != null) {
				boolean inside = false;
				fileDescription += oText;
				if (exposureTime != null) {
					fileDescription += exposureTime;
					inside = true;
				}
				if (aperture != null) {
					fileDescription += inside == true ? " | " : "";
					fileDescription += "F" + aperture;
				}
				fileDescription += cText + preEoL;
			}

			// Set even when no EXIF value was present, so the later sections still add a
			// separator.
			haveText = true;
		}

		if (descExifDate) {
			if (descFileDate != null) {
				if (haveText) fileDescription += newline;
				fileDescription +=  descFileDate;
				haveText = true;
			}
		}

		// Wrap up by adding filename or link.
		if (descFilenameCaption) {
			if (haveText) fileDescription += newline + preEoL;
			if (descShowLink) {
				fileDescription += "<u><a href=\"" + imageLink + "\" target=\"_blank\">" + fileName + "</a></u>";
			} else {
				fileDescription += fileName;
			}
			haveText = true;
		} else if (descShowLink) {
			// Without a filename caption, the link text comes from showlinkName and is put in
			// parentheses after other text in parenthetical mode.
			if (haveText) fileDescription += oText;
			fileDescription += "<u><a href=\"" + imageLink + "\" target=\"_blank\">" + showLinkName + "</a></u>";
			if (haveText) fileDescription += cText;
			haveText = true;
		}

		if (!fileDescription.equals("")) {
			fileDescription = "<font color=\"" + txtColor + "\" size=\"" + descriptionSizeText + "\">" + fileDescription 
					+ "</font>";
		}
		return fileDescription;
	}

	/**
	 * fileDescription must not be null; getDescription returns "" rather than null. The spacer of
	 * two breaks appears only when both a title and a description are present.
	 */
	public void outputHTMLCaption(PrintWriter out, String fileTitle, String fileDescription) {

		String titleSpaceText    = getProp("ui.title_space_value");

		if (fileTitle != null) {
			out.printf("%s", fileTitle);
			if (!fileDescription.equals("")) {
				out.printf("<font size=\"%s\"><br><br></font>", titleSpaceText);
			}
		}

		if (!fileDescription.equals("")) {
			out.printf("%s", fileDescription);
		}
	}

	public void preprocessImageVars() {

		// The float cast avoids integer division. 3000x1800 gives 1.667 and gets the panoramic
		// marker ("P" by default), while 1500x1000 gives exactly 1.5 and does not.
		float ar = ((float)(Integer)getVar("imageWidth")) / ((Integer)getVar("imageHeight"));
		String thumbText = "";

		if (ar > 1.5) {
			thumbText =  getProp("ui.panoramic_thumbnail_text", "P");
		}

		// Every image gets the variable, set to either the marker or "", under the name given by
		// ui.thumbnail_var.
		setFileVar(getProp("ui.thumbnail_var", "thumbnailText"), thumbText);
	}

	//------------------------------------

	static int id = 1;

	/**
	 * Walks subdirectories depth-first and writes one d.add line per folder, with the parent id as
	 * the second argument. A folder with no images gets a node without a link, and one with images
	 * links to its slide.html.
	 */
	private void traverseTree(PrintWriter out, String indent, File subdir, int parent, String returnDir) {

		boolean photocount = (Boolean)getVar("photocount");

		File[] candidates;
		File[] folderImages;

		try {
			candidates = engine.listFiles(subdir, true, outputDirectory);
		} catch (IOException e) {
			candidates = new File[0];
		}

		for (File f : candidates) {
			if (f.isDirectory()) {

				String name = fixFolder((String)getAlbumFileProp(f, "title", f.getName()));
				String path = returnDir + "/" + f.getName();
				String rel = path.replace('\\', '/');
				// The relative path is also quote-escaped because it is embedded in a
				// single-quoted encodeURI argument.
				rel = rel.replace("'", "\\'");

				try {
					// A listing failure counts as an empty folder, so the node is still written
					// but without a link.
					folderImages = engine.listFiles(f, false, null);
				} catch (IOException e) {
					folderImages = new File[0];
				}
				if (folderImages.length == 0) {
					out.printf("%sd.add(%d,%d,'%s');\n", indent, id, parent, name);
				} else {
					if (photocount) {
						name += " | " + folderImages.length;
					}
					// substring(1) drops the leading "/" that comes from the root's empty
					// returnDir: "" + "/Trips" gives "Trips/slide.html".
					out.printf("%sd.add(%d,%d,'%s',encodeURI('%s/slide.html'));\n", indent, id, parent, name,
							rel.substring(1));
				}

				// traverse tree
				traverseTree(out, indent,   f, id++, path);
			}
		}
	}

	/**
	 * Writes an optional link to the parent album, then a script that builds the folder tree. The
	 * root node 0 has parent -1 and links to blank.html when the album has no images, or to
	 * slide.html otherwise.
	 */
	public void outputMenu(PrintWriter out, String indent) {

		String subtitle    = fixFolder((String)getVar("title"));
		boolean parentlink  = (Boolean)getVar("parentlink");
		boolean showtree    = (Boolean)getVar("showtree");
		boolean photocount  = (Boolean)getVar("photocount");
		int totalImages     = (Integer)getVar("totalImages");

		Object linkname     = getVar("parentlinkValue");
		Object linktext     = getVar("parentlinkName");


		if (parentlink) {
			out.printf("<div class=\"dtree\"><a href=\"%s\" TARGET=\"_parent\" class=\"node\">%s</a></div><br>\n",
					linkname, linktext);
		}

		if (showtree) {
			out.printf("%s<div class=\"dtree\">\n", indent);
			out.printf("%s  <script type=\"text/javascript\">\n", indent);
			out.printf("%s    var d = new dTree('d');\n", indent);
			out.printf("%s    d.config.target = \"2\";\n", indent);
			out.printf("%s    d.config.useIcons=false;\n", indent);

			if (totalImages == 0) {
				out.printf("%s    d.add(0,-1,'%s','blank.html');\n", indent, subtitle);
			} else {
				if (photocount) subtitle += " | " + totalImages;
				out.printf("%s    d.add(0,-1,'%s','slide.html');\n", indent, subtitle);
			}
			traverseTree(out, indent + "    ", imageDirectory, 0, "");

			out.printf("%s    document.write(d);\n", indent);
			out.printf("%s    d.openAll();\n", indent);
			out.printf("%s    d.openTo(0, true);\n", indent);
			out.printf("%s  </script>\n", indent);
			out.printf("%s</div>\n", indent);
		}
	}

	public int getTipWidth() {

		boolean horizontalMode = (Boolean)getVar("horizontalMode");
		int width;

		if (!horizontalMode) {
			// In vertical mode the width is the menu height minus 50, but at least 50: a height of
			// 80 gives 50 and 300 gives 250.
			width = Math.max(50, (Integer)getVar("menuHeight") - 50);
		} else {
			width = Integer.parseInt(getProp("ui.tip_width"));
		}

		return width;
	}

	/**
	 * Returns 0 when there are no files. Each file needs a registered variable map holding
	 * imageWidth.
	 */
	public int getMaxWidth() {

		int maxWidth = 0;

		for (File file : files) {
			Map<Object, Object> m = (Map)fileVariables.get(file);
			maxWidth = Math.max(maxWidth, (Integer)m.get("imageWidth"));
		}

		return maxWidth;
	}

	public int getMaxHeight() {

		int maxHeight = 0;

		for (File file : files) {
			Map<Object, Object> m = (Map)fileVariables.get(file);
			maxHeight = Math.max(maxHeight, (Integer)m.get("imageHeight"));
		}

		return maxHeight;
	}

	/**
	 * Nothing is written when the feature is off. Each CSS line is prefixed by pre, and the image
	 * URL is made relative to rootPath.
	 */
	public void printBackgroundImageCSS(PrintWriter out, String pre) {
		boolean enable    = (Boolean)getVar("enableBackgroundImage", false);
		String bgImage    = (String)getVar("backgroundImage");
		String bgImgMode  = (String)getVar("backgroundRepeatMode");
		String bgPosition = (String)getVar("backgroundPosition");

		String rootPath = (String)getVar("rootPath");

		if (!enable) return;

		out.printf("%sbackground-image: url(\"%s/%s\");\n", pre, rootPath, bgImage);
		out.printf("%sbackground-repeat: %s;\n", pre, getBackgroundRepeatString(bgImgMode));
		out.printf("%sbackground-position: %s;\n", pre, getBackgroundPositionString(bgPosition));
	}

	/**
	 * The mode is matched against display texts from the properties; anything unmatched, such as a
	 * text that is not in the list, becomes no-repeat.
	 */
	private String getBackgroundRepeatString(String mode) {

		if (mode.equals(getProp(Constants.background_repeat_x))) { 
			return "repeat-x";
		} else if (mode.equals(getProp(Constants.background_repeat_y))) {
			return "repeat-y";
		} else if (mode.equals(getProp(Constants.background_repeat_both))) {
			return "repeat-x repeat-y";
		} 

		return "no-repeat";
	}

	/**
	 * Same matching rule as the repeat mode; an unmatched position falls back to "center center".
	 */
	private String getBackgroundPositionString(String position) {

		if (position.equals(getProp(Constants.background_top_left))) {
			return "top left";
		} else if (position.equals(getProp(Constants.background_top_center))) {
			return "top center";
		} else if (position.equals(getProp(Constants.background_top_right))) {
			return "top right";
		} else if (position.equals(getProp(Constants.background_center_left))) {
			return "center left";
		} else if (position.equals(getProp(Constants.background_center_right))) {
			return "center right";
		} else if (position.equals(getProp(Constants.background_bottom_left))) {
			return "bottom left";
		} else if (position.equals(getProp(Constants.background_bottom_center))) {
			return "bottom center";
		} else if (position.equals(getProp(Constants.background_bottom_right))) {
			return "bottom right";
		}

		return "center center";
	}

	/**
	 * Does nothing unless copyToMediaServer is true and a media-server directory is set. The list
	 * file is opened fresh, replacing any earlier contents, and an open failure leaves mediaFP
	 * null so later steps skip copying.
	 */
	public void setupMediaFiles() {

		Boolean tmp = (Boolean)getVar(Constants.copyToMediaServer);
		String mediaServerDirectory =  (String)getVar(Constants.mediaServerDirectory);
		File rootOutputDirectory = (File)getVar("rootOutputDirectory");

		if (tmp == null || !tmp || mediaServerDirectory == null) return;

		stdout.printf("Setting up media directory\n");
		stdout.flush();

		mediaFile = new File(rootOutputDirectory, "_media_");
		try {
			mediaFP = new PrintStream(new FileOutputStream(mediaFile));
		} catch (FileNotFoundException e) {
			stdout.printf("problems creating media file\n");
			stdout.flush();
			mediaFP = null;
			return;
		}
	}

	/**
	 * Writes one "kind|directory|name" line per file of the current index; processMediaFiles
	 * splits these on "|". Entries whose imagePath is the folder icon or lies under thumbs/ are
	 * recorded as directories by their fileName, and the rest as files by imagePath.
	 */
	public void updateMediaFiles() {

		File outputDirectory = (File)getVar("outputDirectory");

		for (File file : files) {
			Map<Object, Object> m = (Map)fileVariables.get(file);

			String imagePath = (String)m.get("imagePath");
			String fileName  = (String)m.get("fileName");

			if (imagePath.endsWith("res/folder.gif") || imagePath.startsWith("thumbs/")
					|| imagePath.indexOf("/thumbs/") > 0) {
				mediaFP.printf("dir|%s|%s\n", outputDirectory, fileName);
			} else {
				mediaFP.printf("file|%s|%s\n", outputDirectory, imagePath);
			}
		}
	}

	/**
	 * Replays the list. Each dir line creates a target folder and resets the per-folder counter,
	 * and each file line copies one image into the mapped folder of its directory. With sync,
	 * which is on unless explicitly false, a copy is skipped when source and target have equal
	 * modification times. Any exception stops the run and reports the last directory and file
	 * read.
	 */
	public void processMediaFiles() {

		File rootOutputDirectory = (File)getVar("rootOutputDirectory");
		File mediaServerDirectory =  new File((String)getVar(Constants.mediaServerDirectory));
		Boolean tmp = (Boolean)getVar(Constants.retainMediaOrder);
		boolean retainOrder = tmp != null && tmp;
		tmp = (Boolean)getVar(Constants.syncMediaFiles);
		boolean sync = tmp == null || tmp ;

		String kind = null;
		String dir = null;
		String rel = null;
		String file = null;
		Hashtable<String,String> mediaDirs  = new Hashtable<String,String>();

		String s;
		BufferedReader r = null;

		stdout.printf("Copying images to media server...\n");
		stdout.flush();

		// Now let's actually copy the files.
		try {
			mediaFP.close();
		} catch (Exception e) {
			// Ignore it
		}
		mediaFP = null;

		try {
			r = new BufferedReader(new FileReader(mediaFile));

			s = r.readLine();
			String[] arr;
			String name;
			String parent;
			String entry;
			int subindex = 0;
			int index = 0;
			// Formats order prefixes, for example 7 becomes "0007-".
			DecimalFormat fmt = new DecimalFormat("0000-");

			File mediaDir = new File(mediaServerDirectory, rootOutputDirectory.getName());

			if (testMode) {
				stdout.printf("mkdir %s\n", mediaServerDirectory);
				stdout.printf("mkdir %s\n", mediaDir);
			} else {
				mediaServerDirectory.mkdir();
				mediaDir.mkdir();
			}

			// Maps the root to an empty path, so files directly in the root land in mediaDir
			// itself.
			mediaDirs.put("", "");

			while (s != null) {

				arr = s.split("\\|");
				kind = arr[0];
				dir = arr[1];
				file = arr[2];

				if (dir.equals(rootOutputDirectory.toString())) {
					rel = "";
				} else {
					// Strips the root path and one separator: root "/out" and dir "/out/Trips"
					// give "Trips".
					rel = dir.substring(rootOutputDirectory.toString().length() + File.separator.length());
				}

				if (kind.equals("dir")) {
					index++;
					subindex = 0;
					entry = rel.equals("") ? file : rel + File.separator + file;
					if (!mediaDirs.containsKey(entry)) {
						if (retainOrder) {
							name = fmt.format(index) + file;
						} else {
							name = file;
						}
						// Target names chain through the parent's mapped name, so with retainOrder
						// "Trips" at index 3 becomes "0003-Trips" and its child "Beach" at index 4
						// becomes "0003-Trips/0004-Beach". index counts every dir line in list
						// order.
						parent = rel.equals("") ? name : mediaDirs.get(rel) + File.separator + name;
						mediaDirs.put(entry, parent);
					}
					File mediaFileDir = new File(mediaDir, mediaDirs.get(entry));
					if (testMode) {
						stdout.printf("mkdir %s\n", mediaFileDir);
					} else {
						stdout.printf("  Copying %s\n", entry);
						// mkdir creates one level only, so a parent folder's line must come before
						// its children's lines.
						mediaFileDir.mkdir();
					}
				} else {
					File from = new File(dir, file);
					name = from.getName();
					subindex++;

					if (retainOrder) {
						// The per-folder counter prefixes files in listing order, so the first
						// file becomes "0001-name".
						name = fmt.format(subindex) + name;
					}
					File mediaFileDir = new File(mediaDir, mediaDirs.get(rel));

					File to = new File(mediaFileDir, name);
					if (!sync || from.lastModified() != to.lastModified()) {
						if (testMode) {
							stdout.printf("cp %s %s\n", from, to);
						} else {
							IO.copyFile(from, to);
						}
					}
				}
				stdout.flush();
				s = r.readLine();
			}
			r.close();
			r = null;

			if (testMode) {
				stdout.printf("rm %s\n", mediaFile);
				stdout.flush();
			} else {
				// The list is removed only after a run without errors; on failure it stays on
				// disk.
				mediaFile.delete();
			}

			stdout.printf("Done\n");
			stdout.flush();


		} catch (Exception e) {
			stdout.printf("Error copying %s%s%s\n", dir, File.separator, file);
			e.printStackTrace(stdout);
			stdout.flush();
			if (r != null) {
				try {
					r.close();
				} catch (IOException e2) {
					// Ignore it
				}
			}
		}
	}
}
