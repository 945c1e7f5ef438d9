/*
 * Keeps a static in-memory copy of every app setting and mirrors changes into the shared
 * preference file. hasPreferences must run first: it opens the file through DefaultConfig and
 * reloads each field. Getters return only the cached field, so before that load they give the
 * field initializer defaults. Setters compare against the cache and write through only on change,
 * so the file and cache stay in step as long as all writes go through these setters.
 */
package zenlanor.huizhong.configs;

import android.content.Context;

public class FileBrowserConfig extends DefaultConfig implements ConfigDefs{
	/**
	 * Shadows the base class mContext, so assigning it here leaves DefaultConfig's field
	 * unchanged.
	 */
	private static Context mContext = null;
	private static boolean mbShortcut = false;
	private static boolean mbAutoRun = false;
	private static boolean mbTaskBar = false;
	private static boolean mbThumbnail = false;
	private static boolean mbHideFile = false;
	private static boolean mbToolbarPos = true;
	private static boolean mbToolbarPart = false;
	private static boolean mbDivider = false;
	private static boolean mbBackkey = true;
	private static boolean mbFontSecondGray = false;
	private static int mViewType = 0;
	private static int mChangeSize = 1;
	private static int mSortBy = 0;
	private static boolean mAscend = true;
	private static String mFilePath = "";
	private static String mAppBkgPathFile = null;
	private static int mItemColor = 0;
	private static int mFontColor = CLR_WHITE;
	private static int mBkgColor = CLR_BLACK;
	private static int mBkgPicture = 0;
	private static int mFolderType = 0;
	/**
	 * Can be called again to refresh the cache. initPrefer keeps the file opened by its first
	 * call, so repeat calls reread that same file whatever context is passed.
	 */
	public static void hasPreferences(Context context){
		mContext = context;
		initPrefer(context, PREFS_NAME);
		mbShortcut = mPrefs.getBoolean(KEY_SHORTCUT, false);
		mbAutoRun = mPrefs.getBoolean(KEY_AUTORUN, false);
		mbTaskBar = mPrefs.getBoolean(KEY_TASKBAR, false);
		mbThumbnail = mPrefs.getBoolean(KEY_THUMBNAIL, false);
		// The read default is true while the field starts false. getHideFile thus returns false
		// before loading, and true after loading when nothing is stored.
		mbHideFile = mPrefs.getBoolean(KEY_HIDEFILE, true);
		mbToolbarPos = mPrefs.getBoolean(KEY_TOOLBARS, true);
		mbToolbarPart = mPrefs.getBoolean(KEY_TOOLBAR_PART, false);
		mbDivider = mPrefs.getBoolean(KEY_DIVIDER, false);
		mbBackkey = mPrefs.getBoolean(KEY_BACKKEY, true);
		mFilePath = mPrefs.getString(KEY_FILE_PATH, "");
		// Stays null when no background path has been stored.
		mAppBkgPathFile = mPrefs.getString(KEY_APP_BACKGROUND, null);
		mItemColor = mPrefs.getInt(KEY_ITEMCOLOR, 0);
		mFontColor = mPrefs.getInt(KEY_FONTCOLOR, CLR_WHITE);
		mBkgColor = mPrefs.getInt(KEY_BKGCOLOR, CLR_BLACK);
		mBkgPicture = mPrefs.getInt(KEY_BKGPICTURE, 0);
		mFolderType = mPrefs.getInt(KEY_FOLDERTYPE, 0);
		mViewType = mPrefs.getInt(KEY_VIEW_TYPE, 0);
		mChangeSize = mPrefs.getInt(KEY_CHANGE_SIZE, 1);
		mSortBy = mPrefs.getInt(KEY_SORT_TYPE, 0);
		mAscend = mPrefs.getBoolean(KEY_SORT_ASCEND, true);
		mbFontSecondGray = mPrefs.getBoolean(KEY_FONTCOLOR_SECOND_LINE_GRAY, false);
	}
	public final static boolean getShortcut(){
		return mbShortcut;
	}
	public final static boolean getAutoRun(){
		return mbAutoRun;
	}
	public final static boolean getTaskBar(){
		return mbTaskBar;
	}
	public final static boolean getThumbnail(){
		return mbThumbnail;
	}
	public final static boolean getHideFile(){
		return mbHideFile;
	}
	public final static boolean getToolbarPos(){
		return mbToolbarPos;
	}
	public final static boolean getToolbarPart(){
		return mbToolbarPart;
	}
	public final static boolean getDivider(){
		return mbDivider;
	}
	public final static boolean getBackkey(){
		return mbBackkey;
	}
	public final static boolean getSecondLineFontColor(){
		return mbFontSecondGray;
	}
	public final static int getItemColor(){
		return mItemColor;
	}
	public final static int getFontColor(){
		return mFontColor;
	}
	public final static int getBkgColor(){
		return mBkgColor;
	}
	public final static int getBkgPicture(){
		return mBkgPicture;
	}
	public final static int getFolderType(){
		return mFolderType;
	}
	public final static String getFilePath(){
		return mFilePath;
	}
	public final static String getAppBkgPathFile(){
		return mAppBkgPathFile;
	}
	public final static int getViewType(){
		return mViewType;
	}
	public final static int getChangeSize(){
		return mChangeSize;
	}
	public final static int getSortByType(){
		return mSortBy;
	}
	public final static boolean getSortAscend(){
		return mAscend;
	}
	/**
	 * The write is skipped when the value equals the cache. A setting that was never changed
	 * therefore has no stored entry, and the next load falls back to the default given in
	 * hasPreferences.
	 */
	public final static void setShortcut(boolean shortcut){
		if(mbShortcut != shortcut){
			mbShortcut = shortcut;
			setSharedPref(KEY_SHORTCUT, shortcut);
		}
	}
	public final static void setAutoRun(boolean autorun){
		if(mbAutoRun != autorun){
			mbAutoRun = autorun;
			setSharedPref(KEY_AUTORUN, autorun);
		}
	}
	public final static void setTaskBar(boolean taskbar){
		if(mbTaskBar != taskbar){
			mbTaskBar = taskbar;
			setSharedPref(KEY_TASKBAR, taskbar);
		}
	}
	public final static void setThumbnail(boolean value){
		if(mbThumbnail != value){
			mbThumbnail = value;
			setSharedPref(KEY_THUMBNAIL, value);
		}
	}
	public final static void setHideFile(boolean value){
		if(mbHideFile != value){
			mbHideFile = value;
			setSharedPref(KEY_HIDEFILE, value);
		}
	}
	public final static void setToolbarPos(boolean value){
		if(mbToolbarPos != value){
			mbToolbarPos = value;
			setSharedPref(KEY_TOOLBARS, value);
		}
	}
	public final static void setToolbarPart(boolean value){
		if(mbToolbarPart != value){
			mbToolbarPart = value;
			setSharedPref(KEY_TOOLBAR_PART, value);
		}
	}
	public final static void setDivider(boolean value){
		if(mbDivider != value){
			mbDivider = value;
			setSharedPref(KEY_DIVIDER, value);
		}
	}
	public final static void setBackKey(boolean value){
		if(mbBackkey != value){
			mbBackkey = value;
			setSharedPref(KEY_BACKKEY, value);
		}
	}
	public final static void setSecondLineFontColor(boolean value){
		if(mbFontSecondGray != value){
			mbFontSecondGray = value;
			setSharedPref(KEY_FONTCOLOR_SECOND_LINE_GRAY, value);
		}
	}
	/**
	 * Int settings are used by the theme screen as array indexes, but no range check is made here
	 * before storing.
	 */
	public final static void setItemColor(int value){
		if(mItemColor != value){
			mItemColor = value;
			setSharedPref(KEY_ITEMCOLOR, value);
		}
	}
	public final static void setFontColor(int fontColor){
		if(mFontColor != fontColor){
			mFontColor = fontColor;
			setSharedPref(KEY_FONTCOLOR, fontColor);
		}
	}
	public final static void setBkgColor(int bkgColor){
		if(mBkgColor != bkgColor){
			mBkgColor = bkgColor;
			setSharedPref(KEY_BKGCOLOR, bkgColor);
		}
	}
	public final static void setBkgPicture(int bkgPicture){
		if(mBkgPicture != bkgPicture){
			mBkgPicture = bkgPicture;
			setSharedPref(KEY_BKGPICTURE, bkgPicture);
		}
	}
	public final static void setFolderType(int value){
		if(mFolderType != value){
			mFolderType = value;
			setSharedPref(KEY_FOLDERTYPE, value);
		}
	}
	/**
	 * This compares references, not contents. For example, an equal "/sdcard" built as a separate
	 * object still causes a commit, while null against null skips it.
	 */
	public final static void setFilePath(String value){
		if(mFilePath != value){
			mFilePath = value;
			setSharedPref(KEY_FILE_PATH, value);
		}
	}
	/**
	 * Passing null stores through putString with a null value, which SharedPreferences treats as
	 * removing the key, so the next load yields null again.
	 */
	public final static void setAppBkgPathFile(String value){
		if(mAppBkgPathFile != value){
			mAppBkgPathFile = value;
			setSharedPref(KEY_APP_BACKGROUND, value);
		}
	}
	public final static void setViewType(int value){
		if(mViewType != value){
			mViewType = value;
			setSharedPref(KEY_VIEW_TYPE, value);
		}
	}
	public final static void setChangeSize(int value){
		if(mChangeSize != value){
			mChangeSize = value;
			setSharedPref(KEY_CHANGE_SIZE, value);
		}
	}
	public final static void setSortByType(int value){
		if(mSortBy != value){
			mSortBy = value;
			setSharedPref(KEY_SORT_TYPE, value);
		}
	}
	public final static void setSortAscend(boolean value){
		if(mAscend != value){
			mAscend = value;
			setSharedPref(KEY_SORT_ASCEND, value);
		}
	}
}
