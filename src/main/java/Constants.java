/*
 * Gathers the skin's fixed values in one final class: page markup prefixes, folder and file names,
 * extension lists, a size limit pair, option key strings and a default list of metadata keys.
 * Every field is public static final, so it is read through the class name without creating an
 * instance. The constructor only links the class into the CompiledScript chain through
 * ConstantsAbstract, which also makes that class's static key fields reachable through Constants.
 */
import se.datadosen.jalbum.AlbumBean;

/**
 * Holds fixed values for the skin; the constructor only passes the AlbumBean on to ConstantsAbstract.
 */
public final class Constants extends ConstantsAbstract {

    public Constants(AlbumBean bean) {
        super(bean);
    }
    public static final String skinVersion = "v4.54";
    public static final String skinDate = "27/11/2008";
    public static final String skinUrl = "http://skin-author.example/";
    /**
     * The inner double quotes are escaped, so the public and system identifiers stay quoted inside
     * this one Java string.
     */
    public static final String DOCTYPE = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
    public static final String MOTW = "<!-- saved from url=(0014)about:internet -->";
    public static final String GUESTBOOK_DIR = "guestbook";
    public static final String GUESTBOOK_PHP = "processXML.php";
    public static final String GUESTBOOK_FLASH = "guestbook.swf";
    public static final String CONFIG_DIR = "config";
    public static final String CAMERAPROPS_FILE = "cameras.properties";
    /**
     * Each extension starts with a dot and nothing else separates them, so ".mpe" also occurs as
     * the start of ".mpeg". Both strings hold the same video and audio types, but only validExt
     * adds .jpg and .gif, and neither contains .wav.
     */
    public static final String mediaExt = ".avi.divx.xvid.mpg.mpe.mpeg.mp3.mp4.mov.wmv.wma.asf.ram.rm.3gp.qt.swf.flv.mid";
    public static final String validExt = ".jpg.gif.avi.divx.xvid.mpg.mpe.mpeg.mov.mp3.mp4.wmv.wma.asf.ram.rm.3gp.qt.swf.flv.mid";
    /**
     * Unlike the two joined strings above, this is an array of separate entries, and .wav appears
     * only here.
     */
    public static final String[] soundExt = {".mp3", ".wma", ".wav", ".mid", ".rm"};
    /**
     * The pair 4000 and 3000 keeps a 4:3 ratio between the two limits.
     */
    public static final int PANORAMIC_MAX_WIDTH = 4000;
    public static final int PANORAMIC_MAX_HEIGHT = 3000;

    // Keys for config options.
    public static final String OMIT_KEY = "omit";
    /**
     * Several values repeat. TOP_KEY and ALIGN_TOP_KEY are both "top", BOTTOM_KEY and
     * ALIGN_BOTTOM_KEY are both "bottom", LEFT_KEY and ALIGN_LEFT_KEY are "left", and RIGHT_KEY
     * and ALIGN_RIGHT_KEY are "right". A string comparison against a stored value therefore cannot
     * tell which of the paired constants produced it.
     */
    public static final String TOP_KEY = "top";
    public static final String BOTTOM_KEY = "bottom";
    public static final String BOTHSIDES_KEY = "bothsides";
    public static final String LEFT_KEY = "left";
    public static final String RIGHT_KEY = "right";
    public static final String NONE_KEY = "none";
    public static final String THIS_KEY = "this";
    public static final String DEFAULT_KEY = "default";
    public static final String ONPAGE_KEY = "onpage";
    public static final String POPUPPAGE_KEY = "popuppage";
    public static final String ALIGN_LEFT_KEY = "left";
    public static final String ALIGN_CENTER_KEY = "center";
    public static final String ALIGN_RIGHT_KEY = "right";
    public static final String ALIGN_TOP_KEY = "top";
    public static final String ALIGN_BOTTOM_KEY = "bottom";
    public static final String SM_GRAPHIC_KEY = "graphic";
    public static final String SM_SIMPLE_KEY = "simple";
    public static final String ENLARGE_KEY = "enlarge";
    public static final String SHRINK_KEY = "shrink";
    public static final String BOTH_KEY = "both";
    public static final String IMNAV2_KEY = "imnav2";
    public static final String IMNAV3_KEY = "imnav3";
    public static final String EMP_FIRST_KEY = "first";
    public static final String EMP_FOLDERICON_KEY = "foldericon";
    public static final String MAP_KEY = "map";
    public static final String SATELLITE_KEY = "satellite";
    public static final String HYBRID_KEY = "hybrid";
    public static final String TERRAIN_KEY = "terrain";
    public static final String DDD_KEY = "ddd";
    public static final String DMM_KEY = "dmm";
    public static final String DMS_KEY = "dms";
    public static final String PL_BUTTON_KEY = "button";
    public static final String PL_TEXT_KEY = "text";
    public static final String PP_INLINE_KEY = "inline";
    public static final String PP_MULTILINE_KEY = "multiline";
    /**
     * The value is the full word "thumbnail", not the shorter spelling in the field name, so a
     * stored option must hold that exact text.
     */
    public static final String BS_THUMB_KEY = "thumbnail";
    public static final String BS_IMAGE_KEY = "image";
    public static final String CUSTOM_KEY = "custom";
    public static final String DIGIBUG_KEY = "digibug";
    public static final String SHUTTERFLY_KEY = "shutterfly";
    public static final String PHOTOBOX_KEY = "photobox";
    /**
     * These five keys sit beside CUSTOM_KEY as distinct lowercase values, so a single string
     * comparison picks out each one.
     */
    public static final String SNAPGALAXY_KEY = "snapgalaxy";

    // Default metadata keys.
    public static final String XMP_DEFAULT = "creator, date, title, subject, description, format, rights, CreateDate, ModifyDate, Identifier, " +
        "Label, Owner, Artist, Copyright, Maker, Model, DateTimeOriginal, ColorSpace, Exposure Time, F-Number, FNumber, ISOSpeedRatings, " +
        "Shutter Speed Value, ShutterSpeedValue, Aperturevalue, ExposureBiasValue, SubjectDistance, MeteringMode, LightSource, Flash, " +
        "Focallength, Exposureprogram, ExposureMode, SceneType, WhiteBalance, Lens, Lens-Information, " +
        "GPSLongitude, GPSLongitudeRef, GPSLatitude, GPSLatitudeRef, GPSAltitude, GPSAltitudeRef";
}
