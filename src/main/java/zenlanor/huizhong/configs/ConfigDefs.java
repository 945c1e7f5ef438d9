/*
 * Shared constants for the settings code: the preference file name, one key string per stored
 * setting, numbered color codes, menu item ids and a request code. Classes pick them up by
 * implementing the interface. The preference screens look up their entries with findPreference
 * using these same keys, so each key string must match the key declared for that entry in the
 * preference layouts.
 */
package zenlanor.huizhong.configs;

public interface ConfigDefs {
	final String BOOT_COMPLETED = "zenlanor.huizhong.action.BOOT_COMPLETED";
	final String PREFS_NAME = "zenlanor.huizhong.FileBrowser";
	/**
	 * Color codes are plain ints that are stored as-is and later used by FileThemePreferences as
	 * indexes into its label arrays. The numbering therefore has to stay contiguous from 0 and in
	 * the same order as the labels in those arrays.
	 */
	final int CLR_BLACK = 0, CLR_WHITE = 1, CLR_RED = 2, CLR_BLUE = 3, CLR_GREEN = 4, CLR_PINK = 5;
	final  int CLR_VIOLET = 6, CLR_PURPLE = 7, CLR_DARKBLUE = 8, CLR_CYAN = 9, CLR_LAWNGREEN = 10;
	final  int CLR_OLIVE = 11, CLR_LEMONCHIFFON = 12; 
	final int CLR_CORNISLK = 13;
	final int CLR_ORANGE = 14, CLR_CHOOCOLATE = 15, CLR_DARKRED = 16;
	final int CLR_GRAY = 17;
	/**
	 * Each key names one stored setting in the preference file. The settings screens also use it
	 * to look up their matching entry.
	 */
	final String KEY_SHORTCUT = "zenlanor.huizhong.KEY_SHORTCUT";
	final String KEY_AUTORUN = "zenlanor.huizhong.KEY_AUTORUN";
	final String KEY_TASKBAR = "zenlanor.huizhong.KEY_TASKBAR";
	final String KEY_THUMBNAIL = "zenlanor.huizhong.KEY_THUMBNAIL";
	final String KEY_HIDEFILE = "zenlanor.huizhong.KEY_HIDE_FILE";
	final String KEY_TOOLBARS = "zenlanor.huizhong.KEY_TOOLBAR";
	final String KEY_TOOLBAR_PART = "zenlanor.huizhong.KEY_TOOLBAR_PART";
	final String KEY_DIVIDER = "zenlanor.huizhong.KEY_DIVIDER";
	final String KEY_BACKKEY = "zenlanor.huizhong.KEY_BACKKEY";
	final String KEY_FILE_PATH = "zenlanor.huizhong.KEY_FILE_PATH";
	final String KEY_APP_BACKGROUND = "zenlanor.huizhong.KEY_APP_BACKGROUND";
	final String KEY_ITEMCOLOR = "zenlanor.huizhong.KEY_ITEM_COLOR";
	final String KEY_FONTCOLOR = "zenlanor.huizhong.KEY_FONT_COLOR";
	final String KEY_FONTCOLOR_SECOND_LINE_GRAY = "zenlanor.huizhong.KEY_FONTCOLOR_SECOND_LINE_GRAY";
	final String KEY_BKGCOLOR = "zenlanor.huizhong.KEY_BACKGROUND_COLOR";
	final String KEY_BKGPICTURE = "zenlanor.huizhong.KEY_BACKGROUND_PICTURE";
	final String KEY_FOLDERTYPE = "zenlanor.huizhong.KEY_FOLDERTYPE";
	final String KEY_FILES = "zenlanor.huizhong.KEY_FILES";
	final String KEY_VIEW_TYPE = "zenlanor.huizhong.KEY_VIEW_TYPE";
	final String KEY_CHANGE_SIZE = "zenlanor.huizhong.KEY_CHANGE_SIZE";
	final String KEY_SORT_TYPE = "zenlanor.huizhong.KEY_SORT_BY_TYPE";
	final String KEY_SORT_ASCEND = "zenlanor.huizhong.KEY_SORT_ASCEND";
	final String KEY_THEME = "zenlanor.huizhong.KEY_THEME";
	/**
	 * Only the numeric values of these menu ids and the request code matter; nothing in these
	 * files derives them from one another.
	 */
	final int MENU_UPDATE = 1, MENU_DOWNLOAD = 2;
	final int MENU_SETTING = 7, MENU_PARTNER = 8, MENU_ABOUT = 9, MENU_EXIT = 10;
	final int CODE_SETTINGS = 1;
}
