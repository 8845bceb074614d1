/*
 * Drives MySkin through the bean's shared maps and checks what it writes to a PrintWriter over the
 * StringWriter page, or what it prints to the captured standard output. JUnit makes a new instance
 * for each test, so each test gets its own temporary folder, bean, skin and page. Only the static
 * printed buffer carries over between tests, so it is cleared wherever printed output is checked.
 * The last test calls mediaRun repeatedly. Each of those calls is a whole album pass, and the
 * settings stay on the bean from one pass to the next.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.datadosen.jalbum.AlbumBean;
import se.datadosen.util.FormattedDate;

/**
 * What the skin does, through MySkin created with the host stand-in's AlbumBean as the host creates it:
 * settings in the bean's skin variables, the page's and image's variables as script variables.
 */
class MySkinTest {

	/** What the skin prints: its stdout is bound to System.out when the skin's class is first used. */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static {
		// The old stream is kept so that each byte is both recorded and still shown on the
		// console. This runs in the static initializer, before any test creates a MySkin, so the
		// skin's output binding already sees the replacement.
		PrintStream original = System.out;
		// The true turns on auto-flush. Bytes reach printed through write(int) one at a time, so
		// nothing waits in a buffer.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				original.write(b);
			}
		}, true));
	}

	/**
	 * JUnit gives each test a new empty folder and deletes it afterwards. Only this folder is
	 * created here: images and out are not made until a test makes them.
	 */
	@TempDir
	File dir;
	AlbumBean bean;
	MySkin skin;
	StringWriter page = new StringWriter();
	PrintWriter out = new PrintWriter(page, true);

	@BeforeEach
	void newAlbum() {
		bean = new AlbumBean(new File(dir, "images"), new File(dir, "out"));
		skin = new MySkin(bean);
		// Cleared after the skin is built, so anything printed while constructing it is not
		// counted by later checks.
		printed.reset();
	}

	/** A setting, as the host holds it. */
	void set(String name, Object value) {
		bean.getSkinVariables().put(name, value);
	}

	/** A script variable of the page or image being made. */
	void var(String name, Object value) {
		skin.variables.put(name, value);
	}

	static FormattedDate date(int year, int month, int day, int hour, int minute) {
		// Calendar months count from 0, hence month - 1. For example, date(2008, 6, 1, 14, 30) is
		// 1 June 2008 at 14:30 local time and prints as 2008-06-01 14:30.
		return new FormattedDate(new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis());
	}

	// Start

	@Test
	void startPrintsBannerNamesGalleryAndReadsTestMode() {
		var("skin", "MySkin");
		// With a null extension the gallery name ends in .xml. The second setup, given ".html",
		// ends in .html. Setup also reads testMode again, which is why the second call sees true.
		skin.setup("gallery", null);
		assertTrue(printed.toString(StandardCharsets.UTF_8)
				.contains("******** MySkin (version " + Constants.skinVersion + ") ********"));
		assertEquals("gallery.xml", skin.galleryName());
		assertFalse(skin.testMode);

		set("testMode", true);
		skin.setup("gallery", ".html");
		assertEquals("gallery.html", skin.galleryName());
		assertTrue(skin.testMode);
	}

	// Settings and texts

	@Test
	void variablesComeFromScriptThenSkinThenUserAndBlankIsUnset() {
		bean.getUserVariables().put("a", "user");
		assertEquals("user", skin.getVar("a"));
		set("a", "skin");
		assertEquals("skin", skin.getVar("a"));
		var("a", "script");
		// The lookup order is script, then skin, then user: each of the three puts of "a"
		// overrides the one before it.
		assertEquals("script", skin.getVar("a"));

		set("b", null);
		bean.getUserVariables().put("b", "user");
		// A skin setting present with value null hides the user value, so the default wins instead
		// of "user". An empty string counts as unset as well.
		assertEquals("def", skin.getVar("b", "def"));
		set("c", "");
		assertEquals("def", skin.getVar("c", "def"));

		assertEquals("EXIF date", skin.getProp(Constants.date_exif));
	}

	@Test
	void albumFilePropRegistersAnUnseenFile() {
		File folder = new File(dir, "images/Trips");
		folder.mkdirs();
		// The folder has no entry in the file variables yet. The lookup still yields the folder
		// image path, and the title falls back to the given default.
		assertEquals("res/folder.gif", skin.getAlbumFileProp(folder, "imagePath", null));
		assertEquals("Trips", skin.getAlbumFileProp(folder, "title", "Trips"));
	}

	// Image title

	@Test
	void titleWithOrWithoutTagsAndReusedOnlyWhenAsked() {
		set("titlecolor", "#123456");
		var("fileTitle", "Sea");
		var("imageNum", 1);
		var("indexNum", 1);
		// With true, the title is wrapped in a font tag carrying titlecolor and size 3. With false
		// it comes back bare.
		assertEquals("<font color=\"#123456\" size=\"3\">Sea</font>", skin.getFileTitle(true));
		assertEquals("Sea", skin.getFileTitle(false));

		skin.variables.remove("fileTitle");
		var("imageNum", 2);
		// With no fileTitle on the second image, the result is null unless reuseTitle is on. With
		// it on, the earlier "Sea" is returned.
		assertNull(skin.getFileTitle(false));
		set("reuseTitle", true);
		assertEquals("Sea", skin.getFileTitle(false));
		var("imageNum", 1);
		// At imageNum 1 with indexNum 1, the remembered title is dropped, so reuse has nothing to
		// give.
		assertNull(skin.getFileTitle(false), "reset at the first image of the first page");
	}

	// Image description

	void captions(boolean comments, boolean exif, boolean fileName) {
		set("commentsCaption", comments);
		set("exifCaption", exif);
		set("filenameCaption", fileName);
		set("txtcolor", "#333");
		var("imageNum", 1);
		var("fileName", "x.jpg");
		var("imagePath", "slides/x.jpg");
	}

	@Test
	void descriptionListsCommentDateCameraExposureAndFileName() {
		// All three caption kinds are turned on, so comment, date, camera, exposure and file name
		// all appear.
		captions(true, true, true);
		var("comment", "Nice");
		var("originalDate", date(2008, 6, 1, 14, 30));
		var("cameraMake", "Canon");
		var("cameraModel", "Canon EOS");
		var("exposureTime", "1/60");
		var("aperture", "2.8");
		// "Canon" is not repeated because the model already holds the make. Exposure and aperture
		// are joined by " | ", with an F before the aperture.
		assertEquals("<font color=\"#333\" size=\"2\">Nice<br><br><br>2008-06-01 14:30<br>Canon EOS<br>"
				+ "1/60 | F2.8<br><br><br>x.jpg</font>", skin.getDescription(true, false, false));

		set("showlink", true);
		var("originalPath", "originals/x.jpg");
		// With the third argument true and showlink set, the file name becomes a link to
		// originalPath that opens in a new window.
		assertTrue(skin.getDescription(true, false, true)
				.endsWith("<u><a href=\"originals/x.jpg\" target=\"_blank\">x.jpg</a></u></font>"));
	}

	@Test
	void descriptionInParenthesesWithMakeAndLinkName() {
		// Only the EXIF part is on. The date follows date_file, so fileDate is used.
		captions(false, true, false);
		set("dateMode", skin.getProp(Constants.date_file));
		set("showlink", true);
		set("showlinkName", "Original");
		var("fileDate", date(2020, 1, 2, 3, 4));
		var("cameraMake", "NIKON");
		var("cameraModel", "D70");
		var("exposureTime", "1/250");
		// Here date and camera are separated by a newline, and the make is put before a model that
		// lacks it. The link text comes from showlinkName, and the target is imagePath because no
		// originalPath is set.
		assertEquals("<font color=\"#333\" size=\"2\">2020-01-02 03:04\nNIKON D70 (1/250) "
				+ "(<u><a href=\"slides/x.jpg\" target=\"_blank\">Original</a></u>)</font>",
				skin.getDescription(false, true, true));
	}

	@Test
	void descriptionOfNothingIsEmpty() {
		captions(false, false, false);
		// With no caption kind on, the result is an empty string, without even the font wrapper.
		assertEquals("", skin.getDescription(true, false, true));
	}

	@Test
	void fileDateFollowsDateMode() {
		FormattedDate original = date(2008, 6, 1, 14, 30);
		FormattedDate file = date(2020, 1, 2, 3, 4);
		var("fileDate", file);
		// The default dateMode returns the file date when there is no EXIF date. The next step
		// shows that the EXIF mode returns null in that case instead of falling back.
		assertEquals(file, skin.getFileDate(), "either, without an EXIF date");
		set("dateMode", skin.getProp(Constants.date_exif));
		assertNull(skin.getFileDate());
		var("originalDate", original);
		assertEquals(original, skin.getFileDate());
		set("dateMode", skin.getProp(Constants.date_file));
		assertEquals(file, skin.getFileDate());
		set("dateMode", skin.getProp(Constants.date_either));
		// The "either" mode prefers the EXIF date once one exists: 2008 wins over 2020.
		assertEquals(original, skin.getFileDate());
	}

	// Caption

	@Test
	void captionHasSpacerOnlyBetweenTitleAndDescription() {
		skin.outputHTMLCaption(out, "T", "D");
		// The small spacer goes in only when both title and description are present.
		assertEquals("T<font size=\"1\"><br><br></font>D", page.toString());
		// Truncating the buffer empties the page between checks.
		page.getBuffer().setLength(0);
		skin.outputHTMLCaption(out, "T", "");
		skin.outputHTMLCaption(out, null, "D");
		// An empty description or a null title gives the bare concatenation, with no spacer.
		assertEquals("TD", page.toString());
	}

	// Panoramic mark

	@Test
	void wideImageIsMarkedPanoramic() {
		Map<Object, Object> current = new HashMap<>();
		var("current", current);
		var("imageWidth", 3000);
		var("imageHeight", 1800);
		// The result is written into the map held in "current". A width of 3000 against a height
		// of 1800 (a ratio of about 1.67) is marked "P". A height of 2000 (a ratio of 1.5) gets an
		// empty string.
		skin.preprocessImageVars();
		assertEquals("P", current.get("thumbnailText"));
		var("imageHeight", 2000);
		skin.preprocessImageVars();
		assertEquals("", current.get("thumbnailText"));
	}

	// Folder menu

	@Test
	void menuListsEveryFolderWithCountsAndLinks() throws IOException {
		File day = new File(dir, "images/Bob's_trip/Day 1");
		day.mkdirs();
		new File(dir, "images/Empty").mkdirs();
		// The tree: a.jpg in the root; b.jpg in Bob's_trip; two images in Day 1; Empty holds
		// nothing.
		for (String image : new String[] { "a.jpg", "Bob's_trip/b.jpg", "Bob's_trip/Day 1/c.jpg", "Bob's_trip/Day 1/d.jpg" }) {
			Files.createFile(new File(dir, "images/" + image).toPath());
		}
		set("title", "Album's");
		set("fixFolderNames", true);
		set("photocount", true);
		set("parentlink", true);
		set("parentlinkValue", "../index.html");
		set("parentlinkName", "Back");
		set("showtree", true);
		var("totalImages", 1);

		skin.outputMenu(out, "");
		String menu = page.toString();
		assertTrue(menu.contains("<a href=\"../index.html\" TARGET=\"_parent\" class=\"node\">Back</a>"));
		// The root node uses parent -1 and the apostrophe in the title is escaped for a JavaScript
		// string. The count 1 comes from totalImages.
		assertTrue(menu.contains("d.add(0,-1,'Album\\'s | 1','slide.html');"));
		// The double escaping matches a literal backslash-quote. With fixFolderNames set, the
		// underscore shows as a space in the label but stays in the encodeURI link path.
		Matcher trip = Pattern.compile("d.add\\((\\d+),0,'Bob\\\\'s trip \\| 1',encodeURI\\('Bob\\\\'s_trip/slide.html'\\)\\);")
				.matcher(menu);
		assertTrue(trip.find(), menu);
		// Day 1's parent is Bob's trip's node id, captured by group(1). Its count of 2 is the two
		// images inside it.
		assertTrue(menu.contains("," + trip.group(1) + ",'Day 1 | 2',encodeURI('Bob\\'s_trip/Day 1/slide.html'));"), menu);
		// A folder with no images gets neither a count nor a link.
		assertTrue(Pattern.compile("d.add\\(\\d+,0,'Empty'\\);").matcher(menu).find(), menu);

		var("totalImages", 0);
		skin.outputMenu(out, "");
		// With no images, the root shows no count and links to blank.html.
		assertTrue(page.toString().contains("d.add(0,-1,'Album\\'s','blank.html');"));
	}

	// Sizes

	@Test
	void tipWidthFromMenuHeightOrTexts() {
		set("horizontalMode", false);
		set("menuHeight", 300);
		// In vertical mode the tip width follows menuHeight: 300 gives 250 and 80 gives 50.
		// Horizontal mode gives 200 no matter what menuHeight is.
		assertEquals(250, skin.getTipWidth());
		set("menuHeight", 80);
		assertEquals(50, skin.getTipWidth());
		set("horizontalMode", true);
		assertEquals(200, skin.getTipWidth());
	}

	@Test
	void largestWidthAndHeightInTheFolder() {
		// These files need not exist. Only their entries in the file variables are read.
		File wide = new File("wide.jpg");
		File tall = new File("tall.jpg");
		bean.getFileVariables().put(wide, Map.of("imageWidth", 3000, "imageHeight", 1800));
		bean.getFileVariables().put(tall, Map.of("imageWidth", 800, "imageHeight", 2000));
		skin.files = new File[] { wide, tall };
		// The maxima are taken per dimension and may come from different images: width 3000 from
		// wide, height 2000 from tall.
		assertEquals(3000, skin.getMaxWidth());
		assertEquals(2000, skin.getMaxHeight());
	}

	// Background CSS

	@Test
	void backgroundCssFromTheChosenLabels() {
		set("backgroundImage", "bg.jpg");
		set("backgroundRepeatMode", skin.getProp(Constants.background_repeat_y));
		set("backgroundPosition", skin.getProp(Constants.background_bottom_right));
		var("rootPath", "..");
		skin.printBackgroundImageCSS(out, "  ");
		// Nothing is printed until enableBackgroundImage is set, even though the image and labels
		// are already given.
		assertEquals("", page.toString(), "off");

		set("enableBackgroundImage", true);
		skin.printBackgroundImageCSS(out, "  ");
		// Using %n matches the line separator that the writer's println emits. The image URL is
		// rootPath joined to the image name. The chosen labels map to repeat-y and bottom right.
		assertEquals(String.format("  background-image: url(\"../bg.jpg\");%n  background-repeat: repeat-y;%n"
				+ "  background-position: bottom right;%n"), page.toString());

		page.getBuffer().setLength(0);
		set("backgroundRepeatMode", "other");
		set("backgroundPosition", skin.getProp(Constants.background_center_center));
		skin.printBackgroundImageCSS(out, "");
		assertTrue(page.toString().contains("background-repeat: no-repeat;"));
		assertTrue(page.toString().contains("background-position: center center;"));
	}

	// Copy to a media server

	File rootOut;
	/**
	 * Both rootOut and media are set by the media test before mediaRun reads them.
	 */
	File media;

	/** One album run as the host makes it: setup, a page for the root and one for Sub, cleanup. */
	void mediaRun() throws IOException {
		// Each pass gets a new skin, so per-run state starts afresh, while the settings stay on
		// the reused bean.
		skin = new MySkin(bean);
		var("rootOutputDirectory", rootOut);
		skin.setup("gallery", null);
		File a = new File(dir, "images/a.jpg");
		File sub = new File(dir, "images/Sub");
		File b = new File(dir, "images/Sub/b.jpg");
		bean.getFileVariables().put(a, Map.of("imagePath", "slides/a.jpg", "fileName", "a.jpg"));
		// Sub is a folder item in the root's files, and b is listed on Sub's own page.
		bean.getFileVariables().put(sub, Map.of("imagePath", "res/folder.gif", "fileName", "Sub"));
		bean.getFileVariables().put(b, Map.of("imagePath", "slides/b.jpg", "fileName", "b.jpg"));
		skin.files = new File[] { a, sub };
		var("outputDirectory", rootOut);
		skin.postProcessIndex(out);
		skin.files = new File[] { b };
		var("outputDirectory", new File(rootOut, "Sub"));
		skin.postProcessIndex(out);
		skin.cleanup();
	}

	@Test
	void mediaServerGetsNumberedCopiesSyncedAndTestModeOnlyPrints() throws IOException {
		rootOut = new File(dir, "out");
		media = new File(dir, "media");
		File a = new File(rootOut, "slides/a.jpg");
		File b = new File(rootOut, "Sub/slides/b.jpg");
		a.getParentFile().mkdirs();
		b.getParentFile().mkdirs();
		Files.writeString(a.toPath(), "a");
		Files.writeString(b.toPath(), "b");
		set("copyToMediaServer", true);
		set("mediaServerDirectory", media.getPath());
		set("retainMediaOrder", true);

		mediaRun();
		// With retainMediaOrder, copies go under a folder named after the output folder. Names get
		// a four-digit number prefix, and both the folder Sub and its image b carry 0001.
		File mediaA = new File(media, "out/0001-a.jpg");
		File mediaB = new File(media, "out/0001-Sub/0001-b.jpg");
		assertEquals("a", Files.readString(mediaA.toPath()));
		assertEquals("b", Files.readString(mediaB.toPath()));
		// The copy keeps the source's modification time.
		assertEquals(a.lastModified(), mediaA.lastModified());
		// The _media_ folder under the output is gone after a normal cleanup.
		assertFalse(new File(rootOut, "_media_").exists());

		// The content changes but the time stays equal to the source's, so no recopy is expected.
		Files.writeString(mediaA.toPath(), "unchanged source");
		mediaA.setLastModified(a.lastModified());
		// The source is made 60 seconds older, so its time differs from the copy's. The sync then
		// recopies it and the times match again.
		b.setLastModified(b.lastModified() - 60_000);
		set("syncMediaFiles", true);
		mediaRun();
		assertEquals("unchanged source", Files.readString(mediaA.toPath()));
		assertEquals(b.lastModified(), mediaB.lastModified());

		mediaB.delete();
		set("testMode", true);
		printed.reset();
		mediaRun();
		// In test mode the copy is only printed as "cp source target": the deleted copy is not
		// recreated, and _media_ stays.
		assertTrue(printed.toString(StandardCharsets.UTF_8).contains("cp " + b + " " + mediaB), printed.toString());
		assertFalse(mediaB.exists());
		assertTrue(new File(rootOut, "_media_").exists(), "test mode deletes nothing either");
	}
}
