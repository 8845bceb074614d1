/*
 * Holds the string keys under which the skin's settings are named, as static fields that Constants
 * inherits. The fields are public but not final, so any code can reassign a key and every later
 * reader sees the new value.
 */
import se.datadosen.jalbum.AlbumBean;
import se.datadosen.jalbum.CompiledScript;

/**
 * Property and string keys used by the skin.
 */
public abstract class ConstantsAbstract extends CompiledScript {

    public ConstantsAbstract(AlbumBean bean) {
        super(bean);
    }

    // Themes
    public static String dark_theme = "ui.dark_theme";

    // Background images
    public static String background_no_repeat = "ui.background_no_repeat";
    /**
     * The four repeat keys share the ui.background_ prefix and differ only in their last word.
     */
    public static String background_repeat_x = "ui.background_repeat_x";
    public static String background_repeat_y = "ui.background_repeat_y";
    public static String background_repeat_both = "ui.background_repeat_both";
    // Background image alignment
    public static String background_position = "ui.background_position";
    /**
     * The nine position keys form a three by three grid, naming the vertical place first and then
     * the horizontal one. For example, background_bottom_right pairs bottom with right.
     */
    public static String background_top_left = "ui.background_top_left";
    public static String background_top_center = "ui.background_top_center";
    public static String background_top_right = "ui.background_top_right";
    public static String background_center_left = "ui.background_center_left";
    public static String background_center_center = "ui.background_center_center";
    public static String background_center_right = "ui.background_center_right";
    public static String background_bottom_left = "ui.background_bottom_left";
    public static String background_bottom_center = "ui.background_bottom_center";
    public static String background_bottom_right = "ui.background_bottom_right";

    // Media server
    public static String copyToMediaServer = "copyToMediaServer";
    /**
     * The media server keys, like testMode, carry no "ui." prefix, unlike every other key in this
     * class.
     */
    public static String mediaServerDirectory = "mediaServerDirectory";
    public static String retainMediaOrder = "retainMediaOrder";
    public static String syncMediaFiles = "syncMediaFiles";

    // Date and time
    public static String date_exif = "ui.caption.date.exif";
    /**
     * The three date keys share the "ui.caption.date." prefix and end in exif, file or either.
     */
    public static String date_file = "ui.caption.date.file";
    public static String date_either = "ui.caption.date.either";

    // Other
    public static String testMode = "testMode";
}
