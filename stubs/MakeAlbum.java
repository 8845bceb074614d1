/*
 * Example that does the host's part, since the album generator that loads a skin can't be had here:
 * it makes an album with MySkin, calling the skin the way the host does, and no more.
 * Arguments: the image folder, the output folder, the settings file.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import se.datadosen.jalbum.AlbumBean;
import se.datadosen.util.IO;

public class MakeAlbum {

	public static void main(String[] args) throws IOException {
		File images = new File(args[0]);
		File out = new File(args[1]);
		AlbumBean bean = new AlbumBean(images, out);
		Properties settings = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(args[2]), StandardCharsets.UTF_8)) {
			settings.load(r);
		}
		for (String name : settings.stringPropertyNames()) {
			bean.getSkinVariables().put(name, value(settings.getProperty(name).trim()));
		}

		out.mkdirs();
		MySkin skin = new MySkin(bean);
		skin.variables.put("skin", bean.getSkinVariables().get("skin"));
		skin.variables.put("rootOutputDirectory", out);
		skin.setup("gallery", null);
		makePage(skin, bean, images, out, ".");
		skin.cleanup();
	}

	/** A setting's value as the skin casts it: true/false a Boolean, a whole number an Integer. */
	static Object value(String text) {
		if (text.equals("true") || text.equals("false")) {
			return Boolean.valueOf(text);
		}
		return text.matches("-?\\d{1,9}") ? Integer.valueOf(text) : text;
	}

	/** Writes a folder's page slide.html, then its subfolders' pages. */
	static void makePage(MySkin skin, AlbumBean bean, File folder, File folderOut, String rootPath) throws IOException {
		File[] items = bean.listFiles(folder, true, bean.getOutputDirectory());
		List<File> images = new ArrayList<>();
		for (File item : items) {
			bean.registerVariables(item, folderOut);
			if (!item.isDirectory()) {
				images.add(item);
			}
		}
		skin.files = items;
		skin.variables.put("outputDirectory", folderOut);
		skin.variables.put("rootPath", rootPath);
		skin.variables.put("totalImages", images.size());
		skin.variables.put("indexNum", 1);

		new File(folderOut, "slides").mkdirs();
		try (PrintWriter page = new PrintWriter(new File(folderOut, "slide.html"), StandardCharsets.UTF_8)) {
			skin.preProcessIndex(page);
			page.printf("<html><head><style>%nbody {%n");
			skin.printBackgroundImageCSS(page, "  ");
			page.printf("}%n</style></head><body>%n");
			skin.outputMenu(page, "");
			page.printf("<p>Tip width %d, largest image %dx%d</p>%n", skin.getTipWidth(), skin.getMaxWidth(),
					skin.getMaxHeight());
			int imageNum = 0;
			for (File image : images) {
				Map<String, Object> vars = bean.getFileVariables().get(image);
				skin.variables.putAll(vars);
				skin.variables.put("imageNum", ++imageNum);
				skin.variables.put("current", vars);
				skin.preprocessImageVars();
				page.printf("<div><img src=\"%s\" width=\"%s\" height=\"%s\"> %s<br>%n", vars.get("imagePath"),
						vars.get("imageWidth"), vars.get("imageHeight"),
						vars.get(skin.getProp("ui.thumbnail_var", "thumbnailText")));
				skin.outputHTMLCaption(page, skin.getFileTitle(true), skin.getDescription(true, false, true));
				page.printf("%n</div>%n");
				skin.variables.keySet().removeAll(vars.keySet());
				IO.copyFile(image, new File(folderOut, (String) vars.get("imagePath")));
			}
			page.printf("</body></html>%n");
			skin.postProcessIndex(page);
		}

		for (File item : items) {
			if (item.isDirectory()) {
				makePage(skin, bean, item, new File(folderOut, item.getName()), rootPath.equals(".") ? ".." : rootPath + "/..");
			}
		}
	}
}
