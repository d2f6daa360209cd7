/*
 * Holds the shared constants of the file manager: storage and drawer codes, free-space margins,
 * service class names, operation, message and action codes, locale tables, and the string keys
 * used in bundles and preferences. Most values sit in nested classes, and the same number appears
 * in several groups (10 is a Cloud type, a CloudState and a Service result), so a code only has
 * meaning together with its group. Every static final primitive or String here has a constant
 * initializer, which makes it a compile-time constant that Java copies into each class that reads
 * it; changing a value means rebuilding those classes. Only sBusyPath and sUP_CLICKED are mutable,
 * and they are process-wide state.
 */
package com.lge.filemanager.common;

public class FMDef {

    /**
     * Path string that stands for the top folder on the cloud side.
     */
    public static final String CLOUD_ROOT_PATH = "/";
    /**
     * 10 * 1024 * 1024 = 10,485,760, i.e. 10 MiB. The product is computed in int and only then
     * widened to long. That is fine at this size, but a factor large enough to pass 2,147,483,647
     * would wrap before the widening.
     */
    public static final long CopySpaceMargin = 10 * 1024 * 1024;
    /**
     * Same 10,485,760 as the copy margin. Because it is a separate constant, move can be changed
     * without touching copy or compress.
     */
    public static final long MoveSpaceMargin = 10 * 1024 * 1024;
    public static final long CompressSpaceMargin = 10 * 1024 * 1024;
    /**
     * -1 lies below the 100-and-up storage codes, so it can never match a real storage.
     */
    public static final int STORAGE_NONE = -1;
    public static final int STORAGE_INTERNAL = 100;
    public static final int STORAGE_SDCARD = 101;
    /**
     * USB slots run 102 to 107 in order, so slot n (1 to 6) is 101 + n; for example STORAGE_USB_3
     * = 101 + 3 = 104. Keeping them consecutive is what makes that arithmetic hold.
     */
    public static final int STORAGE_USB_1 = 102;
    public static final int STORAGE_USB_2 = 103;
    public static final int STORAGE_USB_3 = 104;
    public static final int STORAGE_USB_4 = 105;
    public static final int STORAGE_USB_5 = 106;
    public static final int STORAGE_USB_6 = 107;
    /**
     * CNAS takes 108, right after the last USB slot, and EXPANDABLE_FOLDER takes 109, so the
     * values 100 to 109 are all distinct.
     */
    public static final int STORAGE_CNAS = 108;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; the 50MB value below is 50 * 1024 * 1024 = 52,428,800.
     */
    public static final int CACHE_SIZE_20MB = 20971520; //20MB
    public static final int CACHE_SIZE_50MB = 52428800; //50MB
    /**
     * Equals the number of SearchFilter codes, 0 to 3 (DOCUMENT to MUSIC). A new filter needs this
     * count raised as well, or a loop from 0 to SEARCH_FILTER_COUNT - 1 would skip it.
     */
    public static final int SEARCH_FILTER_COUNT = 4;
    /**
     * A fixed epoch time in milliseconds, written as a long literal because it is far beyond the
     * int range.
     */
    public static final long wrongFileDate = 946080000000L;
    public static final int EXPANDABLE_FOLDER = 109;
    /**
     * -2 differs from STORAGE_NONE (-1) and from every group (0 to 2), child (90 to 92) and
     * storage (100 to 109) code, so it cannot match a real drawer item.
     */
    public static final int RESET_DRAWER_ITEM_SELECTION = -2;

    /**
     * Drawer group positions 0 to 2. The child codes below start at 90, which keeps them clear of
     * both these and the storage codes.
     */
    public static final int GROUP_RECENT = 0;
    public static final int GROUP_STORAGE = 1;
    public static final int GROUP_CLOUD = 2;
    public static final int CHILD_VZW_CLOUD = 90;
    public static final int CHILD_AIR_DRIVE = 91;
    public static final int CHILD_RECENT_FILES = 92;

    /**
     * String keys: the reader must use the same constant as the writer, because a retyped literal
     * with different spelling or case finds nothing.
     */
    public static final String RECENT_FILES = "recent_files";
    public static final String SELECTED_ITEM = "selected_item";
    public static final String GROUP_ID = "GroupId";
    public static final String EXIT_BY_BACK_KEY = "exit_by_back_key";
    public static final String EXTRA_ENABLE_SMARTSHARE = "EnableSmartShare";

    public static final int REQUEST_CODE_CONTACTS_SMS = 1;

    /**
     * Unlike the rest of the class this is mutable. It starts as an empty string, holds one value
     * for the whole process, and has no synchronization here.
     */
    public static String sBusyPath = "";
    /**
     * Process-wide flag that starts false; any code may set it, and nothing in this class resets
     * it.
     */
    public static boolean sUP_CLICKED = false;

    /**
     * Declared as an inner (non-static) class, yet its static final String fields are compile-time
     * constants, which Java allows. They are therefore read as FMDef.TreeView.SOURCE_FOLDER
     * without any instance, and the same holds for the other inner classes below.
     */
    public class TreeView {
        public static final String SOURCE_FOLDER = "src_folder_path";
        public static final String DEST_FOLDER = "dst_folder_path";
    }

    public class ServiceClassName {
        /**
         * Fully qualified service class names stored as plain strings. Renaming or moving those
         * classes does not update these strings, so they must be edited by hand to match.
         */
        public static final String SERVICE_COPY = "com.lge.filemanager.service.ServiceCopy";
        public static final String SERVICE_MOVE = "com.lge.filemanager.service.ServiceMove";
        public static final String SECOND_SERVICE_ZIP_COMPRESS = "com.lge.filemanager.service.SecondServiceZipCompress";
        public static final String SERVICE_ZIP_COMPRESS = "com.lge.filemanager.service.ServiceZipCompress";
        public static final String SECOND_SERVICE_ZIP_EXTRACT = "com.lge.filemanager.service.SecondServiceZipExtract";
        public static final String SERVICE_ZIP_EXTRACT = "com.lge.filemanager.service.ServiceZipExtract";
    }

    public class MultiFileOperation {
        /**
         * Operation codes 301 to 304 do not follow the order of ServiceClassName: MOVE is 304,
         * after ZIP_EXTRACT at 303.
         */
        public static final int SERVICE_COPY = 301;
        public static final int SERVICE_ZIP_COMPRESS = 302;
        public static final int SERVICE_ZIP_EXTRACT = 303;
        public static final int SERVICE_MOVE = 304;
    }

    public class Fragment {
        /**
         * Fragment kinds 1 to 5. No kind has the value 0, so a zero int does not name a fragment
         * here.
         */
        public static final int NORMAL = 1;
        public static final int SEARCH = 2;
        public static final int ZIP_VIEWER = 3;
        public static final int CLOUD = 4;
        public static final int AIR_DRIVE = 5;
    }

    public class CloudArgs {
        /**
         * Argument keys with mixed casing ("IsDir", "folderId", "qshare_showagain"). They must be
         * taken from these constants rather than retyped.
         */
        public static final String CLOUD_IsDir = "IsDir";
        public static final String CLOUD_PK = "Cloud_PK";
        public static final String CLOUD_Result = "Result";
        public static final String CLOUD_ParentFolder_ID = "parentFolderId";
        public static final String CLOUD_Folder_ID = "folderId";
        public static final String CLOUD_ListnerID = "ListenerId";
        public static final String CLOUD_FILE_Id = "CloudFileId";
        public static final String CLOUD_FetchFromCache = "FetchFromCache";
        public static final String CLOUD_QShare_ShowAgain = "qshare_showagain";
        public static final String CLOUD_SearchID = "searchId";
        public static final String CLOUD_RenameFileId = "RenameFileId";
        public static final String CLOUD_NewFileName = "NewFileName";
    }

    public class SearchType {
        /**
         * SearchType uses 0 and 1, while Fragment uses 2 for SEARCH and 4 for CLOUD, so values
         * from the two groups are not interchangeable.
         */
        public static final int NORMAL = 0;
        public static final int CLOUD = 1;
    }

    public class SearchFilter {
        /**
         * Filter codes 0 to 3 with no gaps, which is the range that SEARCH_FILTER_COUNT covers.
         */
        public static final int DOCUMENT = 0;
        public static final int VIDEOS = 1;
        public static final int IMAGES = 2;
        public static final int MUSIC = 3;
    }

    public class LGAirAction {

        /**
         * LGAirAction codes are 901 to 903 and LGAirMsg codes are 801 to 808, so an action and a
         * message never share a value.
         */
        public static final int AIR_FETCH_FILES_ACTION = 901;
        public static final int AIR_GET_DEVICE_LIST_ACTION = 902;
        public static final int AIR_DOWNLOAD_ACTION  = 903;
    }

    public class LGAirMsg {

        public static final int AIR_CONTROLLER_INIT_COMPLETE = 801;
        public static final int AIR_DEVICE_CONNECTED = 802;
        public static final int AIR_DEVICE_DISCONNECTED = 803;
        public static final int AIR_GET_DEVICE_LIST = 804;
        public static final int AIR_FETCH_FILES_ACTION_COMPLETE = 805;
        public static final int AIR_DOWNLOAD_ACTION_COMPLETE = 806;
        public static final int AIR_DEVICE_REMOVED = 807;
        public static final int AIR_DEVICE_ADDED = 808;
    }

    /**
     * Keys for the LGAir result, folder and device values; like the other keys, they are matched
     * by exact string.
     */
    public static final String LGAIR_RESULT = "lgair_result";
    public static final String LGAIR_FOLDER_ID = "lgair_folderid";
    public static final String LGAIR_DEVICE_ID = "lgair_device_uniqueid";

    /**
     * DrmStatus is a static nested class, unlike most groups here; its constants are read the same
     * way as the others.
     */
    public static class DrmStatus {
        public static final int STATUS_NONE = 0;
        public static final int STATUS_LOCK = 1;
        public static final int STATUS_UNLOCK = 2;
    }

    public class LocaleType {
        /**
         * Locale indexes 0 to 56 with no gaps. LocaleStr lists language codes under similar names,
         * but the two tables are tied only by naming: DM_S_CHINESE pairs with DML_STR_CHINESE, and
         * LocaleStr has an extra INDONESIA_1. A new locale therefore needs an entry in both.
         */
        public static final int DM_UK_ENGLISH = 0;
        public static final int DM_KOREAN = 1;
        public static final int DM_BULGARIAN = 2;
        public static final int DM_CROATIAN = 3;
        public static final int DM_CZECH = 4;
        public static final int DM_DANISH = 5;
        public static final int DM_DUTCH = 6;
        public static final int DM_FINNISH = 7;
        public static final int DM_FRENCH = 8;
        public static final int DM_GERMAN = 9;
        public static final int DM_GREEK = 10;
        public static final int DM_HUNGARIAN = 11;
        public static final int DM_ICELANDIC = 12;
        public static final int DM_ITALIAN = 13;
        public static final int DM_MACEDONIAN_FYROM = 14;
        public static final int DM_NORWEGIAN = 15;
        public static final int DM_POLISH = 16;
        public static final int DM_PORTUGUESE = 17;
        public static final int DM_ROMANIAN = 18;
        public static final int DM_SERBIAN = 19;
        public static final int DM_SLOVAK = 20;
        public static final int DM_SLOVENIAN = 21;
        public static final int DM_SPANISH = 22;
        public static final int DM_SWEDISH = 23;
        public static final int DM_TURKISH = 24;
        public static final int DM_RUSSIAN = 25;
        public static final int DM_ARABIC = 26;
        public static final int DM_HEBREW = 27;
        public static final int DM_S_CHINESE = 28;
        public static final int DM_T_CHINESE_TW = 29;
        public static final int DM_T_CHINESE_HK = 30;
        public static final int DM_BRAZILIAN_PORTUGUESE = 31;
        public static final int DM_SPANISH_MEXICO = 32;
        public static final int DM_CANADIAN_FRENCH = 33;
        public static final int DM_US_ENGLISH = 34;
        public static final int DM_DUTCH_BELGIUM = 35;
        public static final int DM_ENGLISH_AUSTRAILIA = 36;
        public static final int DM_ENGLISH_CANADA = 37;
        public static final int DM_ENGLISH_IRELAND = 38;
        public static final int DM_FRENCH_SWITZERLAND = 39;
        public static final int DM_FRENCH_BELGIUM = 40;
        public static final int DM_GERMAN_SWITZERLAND = 41;
        public static final int DM_ITALIAN_SWITZERLAND = 42;
        public static final int DM_RUSSIAN_ISRAEL = 43;
        public static final int DM_JAPANESE = 44;
        public static final int DM_KAZAKHSTAN = 45;
        public static final int DM_LITHUANIAN = 46;
        public static final int DM_LATVIAN = 47;
        public static final int DM_ESTONIAN = 48;
        public static final int DM_VIETNAMESE = 49;
        public static final int DM_HEBREW2 = 50;
        public static final int DM_THAI = 51;
        public static final int DM_INDONESIA = 52;
        public static final int DM_MALAY = 53;
        public static final int DM_FARSI = 54;
        public static final int DM_UKRAINIAN = 55;
        public static final int DM_SPANISH_SA = 56;
    }

    public class LocaleStr {
        /**
         * Each code is either a bare language ("en") or language_COUNTRY joined by an underscore
         * ("en_US"), the same shape that java.util.Locale.toString() produces.
         */
        public static final String DML_STR_UK_ENGLISH = "en";
        public static final String DML_STR_KOREAN = "ko";
        public static final String DML_STR_BULGARIAN = "bg";
        public static final String DML_STR_CROATIAN = "hr";
        public static final String DML_STR_CZECH = "cs";
        public static final String DML_STR_DANISH = "da";
        public static final String DML_STR_DUTCH = "nl";
        public static final String DML_STR_FINNISH = "fi";
        public static final String DML_STR_FRENCH = "fr";
        public static final String DML_STR_GERMAN = "de";
        public static final String DML_STR_GREEK = "el_GR";
        public static final String DML_STR_HUNGARIAN = "hu";
        public static final String DML_STR_ICELANDIC = "is";
        public static final String DML_STR_ITALIAN = "it";
        public static final String DML_STR_MACEDONIAN_FYROM = "mk";
        public static final String DML_STR_NORWEGIAN = "no";
        public static final String DML_STR_POLISH = "pl";
        public static final String DML_STR_PORTUGUESE = "pt";
        public static final String DML_STR_ROMANIAN = "ro";
        public static final String DML_STR_SERBIAN = "sr";
        public static final String DML_STR_SLOVAK = "sk";
        public static final String DML_STR_SLOVENIAN = "sl";
        public static final String DML_STR_SPANISH = "es";
        public static final String DML_STR_SWEDISH = "sv";
        public static final String DML_STR_TURKISH = "tr";
        public static final String DML_STR_RUSSIAN = "ru";
        public static final String DML_STR_ARABIC = "ar";
        /**
         * Hebrew appears as both "iw" and "he", and Indonesian below as "in" and "id", because
         * java.util.Locale may report the older ISO 639 codes. Listing both lets either form
         * match.
         */
        public static final String DML_STR_HEBREW = "iw";
        public static final String DML_STR_HEBREW2 = "he";
        public static final String DML_STR_CHINESE = "zh";
        /**
         * The traditional Chinese entries carry a country part, since the bare "zh" above cannot
         * tell Taiwan and Hong Kong apart.
         */
        public static final String DML_STR_T_CHINESE_TW = "zh_TW";
        public static final String DML_STR_T_CHINESE_HK = "zh_HK";
        public static final String DML_STR_BRAZILIAN_PORTUGUESE = "pt_BR";
        public static final String DML_STR_SPANISH_MEXICO = "es_MX";
        public static final String DML_STR_CANADIAN_FRENCH = "fr_CA";
        public static final String DML_STR_US_ENGLISH = "en_US";
        public static final String DML_STR_DUTCH_BELGIUM = "nl_BE";
        public static final String DML_STR_ENGLISH_AUSTRAILIA = "en_AU";
        public static final String DML_STR_ENGLISH_CANADA = "en_CA";
        public static final String DML_STR_ENGLISH_IRELAND = "en_IE";
        public static final String DML_STR_FRENCH_SWITZERLAND = "fr_CH";
        public static final String DML_STR_FRENCH_BELGIUM = "fr_BE";
        public static final String DML_STR_GERMAN_SWITZERLAND = "de_CH";
        public static final String DML_STR_ITALIAN_SWITZERLAND = "it_CH";
        public static final String DML_STR_RUSSIAN_ISRAEL = "ru_IL";
        public static final String DML_STR_JAPANESE = "ja";
        public static final String DML_STR_KAZAKHSTAN = "kk";
        public static final String DML_STR_LITHUANIAN = "lt";
        public static final String DML_STR_LATVIAN = "lv";
        public static final String DML_STR_ESTONIAN = "et";
        public static final String DML_STR_VIETNAMESE = "vi";
        public static final String DML_STR_THAI = "th";
        public static final String DML_STR_INDONESIA = "in";
        public static final String DML_STR_INDONESIA_1 = "id";
        public static final String DML_STR_MALAY = "ms";
        public static final String DML_STR_FARSI = "fa";
        public static final String DML_STR_UKRAINIAN = "uk";
        public static final String DML_STR_SPANISH_SA = "es_SA";
    }

    public class CloudAction {
        /**
         * Cloud action codes 1101 to 1110, a range that no other group in this class uses.
         */
        public static final int LOGIN = 1101;
        public static final int FILELIST = 1102;
        public static final int NEWFOLDER = 1103;
        public static final int DELETE = 1104;
        public static final int RENAME = 1105;
        public static final int UPLOAD = 1106;
        public static final int DOWNLOAD = 1107;
        public static final int DETAILS = 1108;
        public static final int SEARCH = 1109;
        public static final int SYNC = 1110;
    }

    public class Guide {
        /**
         * 101 and 102 also appear as STORAGE_SDCARD, STORAGE_USB_1 and MSG codes, so a Guide value
         * must be read only where a Guide value is expected.
         */
        public static final int DEFAULT = 101;
        public static final int NO_DATA = 102;
    }

    public class ConfigEnv {
        /**
         * Both flags are compile-time true, so any branch on them is fixed when the reading class
         * is compiled.
         */
        public static final boolean DM_LOCALE_GLOVAL = true;
        public static final boolean DM_DEF_LOCALE_UKENG = true;
    }

    public class DB {
        /**
         * Kept as a String rather than a number, so it has to be compared with equals against
         * string values.
         */
        public static final String FOLDER = "12289";
    }


    //====================================================================
    // For FileOrFolderMode
    //====================================================================
    public class FileOrFolderMode {
        /**
         * FileOrFolderMode and FolderMode both have FOLDER and FILE but with different values (2
         * and 3 here, 3 and 4 there). A value from one group must not be passed where the other is
         * expected.
         */
        public static final int ALL = 1;
        public static final int FOLDER = 2;
        public static final int FILE = 3;
    }

    //====================================================================
    // For FolderMode
    //====================================================================
    public class FolderMode {
        /**
         * ALL_WITHOUT_HIDDEN takes 2, which pushes FOLDER and FILE one higher than in
         * FileOrFolderMode.
         */
        public static final int ALL = 1;
        public static final int ALL_WITHOUT_HIDDEN = 2;
        public static final int FOLDER = 3;
        public static final int FILE = 4;
    }


    //====================================================================
    // For Local
    //====================================================================
    public class Local {
        /**
         * The only local access kind; 0 is also an int's default value.
         */
        public static final int FILEIO = 0;
    }


    //====================================================================
    // For Sort
    //====================================================================
    public class Sort {
        /**
         * NONE is -1, outside the 0 to 3 range of the real sort keys.
         */
        public static final int NONE = -1;
        public static final int NAME = 0;
        public static final int SIZE = 1;
        public static final int TIME = 2;
        public static final int TYPE = 3;
    }


    //====================================================================
    // For Act (Action)
    //====================================================================
    public class Act {
        /**
         * Action codes 0 to 26 with no gaps, where 0 means no action. A new action takes the next
         * free number, 27, to keep the existing values unchanged.
         */
        public static final int NONE = 0;
        public static final int NEW_FOLDER = 1;
        public static final int SORT_BY = 2;
        public static final int VIEW_BY = 3;
        public static final int COPY = 4;
        public static final int MOVE = 5;
        public static final int REMOVE = 6;
        public static final int RENAME = 7;
        public static final int DETAILS = 8;
        public static final int SHARE = 9;
        public static final int ZIP = 10;
        public static final int EXTRACT = 11;
        public static final int SEARCH = 12;
        public static final int UPLOAD = 13;
        public static final int DOWNLOAD = 14;
        public static final int VIEW_IN_FOLDER = 15;
        public static final int SYNC = 16;
        public static final int QUICK_SHARE = 17;
        public static final int ADD_TO_HOMESCREEN = 18;
        public static final int SHOW_HIDE_HIDDEN = 19;
        public static final int COPY_TO_CLIPTRAY = 20;
        public static final int REMOVE_CLOUD = 21;
        public static final int DUAL_FILEMANAGER = 22;
        public static final int APP_PERMISSION = 23;
        public static final int SDCARD_SETTINGS = 24;
        public static final int Q_Slide = 25;
        public static final int DISCONNECT_AIR_DRIVE = 26;
    }


    //====================================================================
    // For Style
    //====================================================================
    public class Style {
        /**
         * NONE is 0 in both Style and ViewMode, so an int field left at Java's default value reads
         * as NONE.
         */
        public static final int NONE = 0;
        public static final int LISTVIEW = 1;
        public static final int GRIDVIEW = 2;
    }


    //====================================================================
    // For ViewMode
    //====================================================================
    public class ViewMode {
        /**
         * MULTI_SELECT and SET_DESTINATION are separate modes from NORMAL, each with its own
         * value.
         */
        public static final int NONE = 0;
        public static final int NORMAL = 1;
        public static final int MULTI_SELECT = 2;
        public static final int SET_DESTINATION = 3;
    }

    public class CloudState {
        /**
         * CloudState runs 10 to 15, the same numbers Cloud uses for its first six types, so a
         * state and a cloud type must be kept in separate variables.
         */
        public static final int NONE = 10;
        public static final int NETWORK_ERROR = 11;
        public static final int FAILURE = 12;
        public static final int SUCCESS = 13;
        public static final int PW_TOO_SHORT = 14;
        public static final int WRONG_ID = 15;
    }

    public class Cloud {
        /**
         * Cloud types 10 to 29 with no gaps, ending with UNDEFINED (28) and CLOUD_ACCOUNT (29).
         * Adding a type at 30 leaves every existing number unchanged.
         */
        public static final int DROPBOX = 10;
        public static final int BOXNET = 11;
        public static final int TCLOUD = 12;
        public static final int LGCLOUD = 13;
        public static final int MY_PERSONAL = 14;
        public static final int OTHERS_PERSONAL = 15;
        public static final int QUICKSHARE_PERSONAL = 16;
        public static final int ONEDRIVE = 17;
        public static final int GDRIVE = 18;
        public static final int UCLOUD = 19;
        public static final int UPLUSBOX = 20;
        public static final int HOMECLOUD = 21;
        public static final int AUCLOUD = 22;
        public static final int ATNTLOCKER = 23;
        public static final int DTAGDLSI = 24;
        public static final int VIVOSYNC = 25;
        public static final int SUGARSYNC = 26;
        public static final int NDRIVE = 27;
        public static final int UNDEFINED = 28;
        public static final int CLOUD_ACCOUNT = 29;

    }

    public class Feature {
        /**
         * Feature codes 1 to 3; they are separate from the Cloud type numbers.
         */
        public static final int VZW_BUA_CLOUD = 1;
        public static final int DROP_BOX_CLOUD = 2;
        public static final int BOX_NET_CLOUD = 3;
    }

    public class CloudMSG {
        /**
         * 201 does not clash with the 101-to-106 MSG codes.
         */
        public static final int ACTION_FINISH = 201;
    }

    public class Service {
        /**
         * Result codes 10 and 12 to 15; no constant here has the value 11. SERVICE_FINISHED (10)
         * shares its number with Cloud.DROPBOX and CloudState.NONE.
         */
        public static final int SERVICE_FINISHED = 10;
        public static final int SERVICE_CANCELED = 12;
        public static final int SERVICE_ERROR = 13;
        public static final int STORAGE_FULL = 14;
        public static final int SERVICE_FINISHED_4GB = 15;

    }

    public class MSG {
        /**
         * Message codes 101 to 106 are compared by value, so each must stay unique within MSG.
         */
        public static final int SHOW_CIRCLE_DIALOG = 101;
        public static final int HIDE_CIRCLE_DIALOG = 102;
        public static final int TOAST_MSG = 103;
        public static final int REFRESH_CLOUD_TREE = 104;
        public static final int REFRESH_FREQ_ITEM_CHANGE = 105;
        public static final int REFRESH_TREE_VIEW = 106;
    }

    public class Settings {
        /**
         * A file name length limit of 50. Because it is a compile-time constant, a new value
         * reaches other classes only after they are rebuilt.
         */
        public static final int MAX_FILENAME_LENGTH = 50;
        /**
         * Compile-time false, so code that tests it is settled at compile time.
         */
        public static final boolean Date1970ToSystemDate = false;
    }

    public class Preference {
        /**
         * These preference keys differ from the BundleString keys with the same meaning
         * ("sortMode" versus "sort_mode", "Style" versus "view_style"), so the two sets cannot be
         * swapped.
         */
        public static final String SORT_MODE = "sortMode";
        public static final String VIEW_STYLE = "Style";
        public static final String LIBRARY_EXPANDED = "library_expanded";
        public static final String CLOUD_EXPANDED = "cloud_expanded";
        public static final String RECENT_EXPANDED = "recent_expanded";
        public static final String STORAGE_EXPANDED = "storage_expanded";
        public static final String HIDDEN_ENABLE = "hidden";
        public static final String SHORTCUT_CLICKED= "shortcut_Clicked";
        public static final String FLOAT_TO_MAIN_APP = "float_to_mainApp";
        public static final String STORAGE_COUNT = "storage_count";



    }

    public class FolderPath {
        /**
         * Keys for folder-path, hidden-mode, recent-mode and shortcut values, matched by exact
         * string.
         */
        public static final String NORMAL_LIST_FOLDER_PATH = "normal_list_folder_path";
        public static final String NORMAL_LIST_HIDDEN_MODE = "normal_list_hidden_mode";
        public static final String RECENT_LIST_MODE_ENABLE = "recent_list_mode_enable";
        public static final String QSLIDE_FOLDER_PATH = "folder_path_from_qslide";
        public static final String EXTRA_KEY_SHORTCUT = "shortcutKey";
    }

    public class StorageString {
        /**
         * Uppercase labels; String.equals is case-sensitive, so "usb" would not match USB_STRING.
         */
        public static final String SDCARD_STRING = "SDCARD";
        public static final String USB_STRING = "USB";
    }

    public class HiddenMode {
        /**
         * 0 and 1 form a two-state switch; any other value is not defined here.
         */
        public static final int DONT_SHOW_HIDDEN = 0;
        public static final int SHOW_HIDDEN = 1;
    }


    public class BundleString {
        /**
         * Bundle keys in lower snake case, except that the values are not always the field names
         * ("zipfilename", "zipfile_not_media_scan", "freq_item_path").
         */
        public static final String DOWNLOAD = "download";
        public static final String SET_ZIP_FILENAME = "zipfilename";
        public static final String ZIP_FROM_SEARCH = "zip_from_search";
        public static final String ZIP_FILE_NOT_SCANNED = "zipfile_not_media_scan";
        public static final String SELECTED_SEARCH_FILTER = "search_filter";
        public static final String SEARCH_WORD = "search_word";
        public static final String RECENT_MODE = "recent_mode";
        public static final String VIEW_IN_FOLDER = "view_in_folder";
        public static final String SORT_MODE = "sort_mode";
        public static final String HIDDEN_MODE = "hidden_mode";
        public static final String VIEW_AS = "view_style";
        public static final String FREQUENCY_ITEM_PATH = "freq_item_path";
        public static final String SEARCH_DRAG = "search_drag";
        public static final String SELECTED_PATH  = "selected_path";

    }
}
