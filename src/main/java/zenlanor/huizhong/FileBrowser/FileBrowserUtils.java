/*
 * Gathers static helpers shared across the app's screens: launchers for the about, help, settings,
 * FTP, attribute and send screens, size formatting, theme colours and backgrounds for lists,
 * bookmark dialogs, and folders under the external storage. The helpers take the caller's Context
 * or Activity and keep little state of their own. The exceptions are mFontColor, which updateColor
 * refreshes, and the background settings that updateColor and updateBackground write back to
 * FileBrowserConfig.
 */
package zenlanor.huizhong.FileBrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.configs.SettingPreferences;
import zenlanor.huizhong.imagereader.ImageDecode;
import zenlanor.huizhong.others.About;
import zenlanor.huizhong.others.Help;
import zenlanor.huizhong.others.HelpAbout;
import zenlanor.huizhong.others.Partner;
import zenlanor.huizhong.sqlite.sqlite_book_history;
import zenlanor.huizhong.sqlite.sqlite_bookmark;

/**
 * Shared helpers of the file browser and the other screens: screen launchers, sizes, list colours,
 * bookmarks and the app's folders under the external storage.
 */
public class FileBrowserUtils {

	private static final String TAG = "FileBrowserUtils";

	/** Marker implemented by the screens and helpers that share the browser's constants. */
	public interface Defs {
	}

	/** Text colour of list rows, set by updateColor from the settings. */
	public static int mFontColor = 0xffffffff;
	public static boolean mbDivider = true;

	/** Sub-paths under the storage root. */
	public static final String FTP_PATH = "/HChina/ftp";
	public static final String UNZIP_PATH = "/.HChina/unzip/";
	/**
	 * Unlike the two sub-paths above, this is a full path, fixed from the storage root when the
	 * class is first loaded.
	 */
	public static final String IMAGES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HChina/images";

	/**
	 * Request codes for startActivityForResult; the calling activity tells the results apart by
	 * them in onActivityResult.
	 */
	private static final int CODE_SETTINGS = 1;
	private static final int CODE_ATTRIBUTE = 2;

	public static void funcAbout(Context context) {
		context.startActivity(new Intent(context, About.class));
	}

	public static void funcAbout(Context context, int logo, String filename) {
		Intent intent = new Intent(context, About.class);
		intent.putExtra(About.ABOUT_LOGO, logo);
		intent.putExtra(About.ABOUT_FILENAME, filename);
		context.startActivity(intent);
	}

	public static void funcHelp(Context context) {
		context.startActivity(new Intent(context, Help.class));
	}

	public static void funcHelpAbout(Context context) {
		context.startActivity(new Intent(context, HelpAbout.class));
	}

	public static void funcPartner(Context context) {
		context.startActivity(new Intent(context, Partner.class));
	}

	/** Shows the version name and the change record. */
	public static void funcHistory(Context context) {
		// Stays empty if the package lookup fails, so the dialog still opens with only the change
		// record.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "funcHistory(), " + e);
		}
		new AlertDialog.Builder(context)
			.setTitle(R.string.menu_version_record)
			.setMessage(version + "\n" + context.getString(R.string.version_record_summary))
			.setPositiveButton(R.string.Ok, null)
			.show();
	}

	public static void settings(Activity activity) {
		activity.startActivityForResult(new Intent(activity, SettingPreferences.class), CODE_SETTINGS);
	}

	public static void funcftpServerActivity(Context context) {
		context.startActivity(new Intent().setClassName(context, "zenlanor.huizhong.ftp.FtpServerActivity"));
	}

	public static void funcftpLoginActivity(Context context) {
		context.startActivity(new Intent().setClassName(context, "zenlanor.huizhong.ftp.FtpLoginActivity"));
	}

	public static void funcAttributeFile(Activity activity, String path, String name) {
		Intent intent = new Intent(activity, FileAttribute.class);
		// The attribute screen gets the folder and the name as separate extras, plus a flag set to
		// true for calls from here; its result comes back under CODE_ATTRIBUTE.
		intent.putExtra("FileBrowser", true);
		intent.putExtra("FilePath", path);
		intent.putExtra("FileName", name);
		activity.startActivityForResult(intent, CODE_ATTRIBUTE);
	}

	public static void funcSendFile(Activity activity, String path) {
		File file = new File(path);
		String type = FileResource.getFileType(file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type.equals("") ? "*/*" : type);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		try {
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_send)));
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "funcSendFile(), " + e);
		}
	}

	/** Installs an .apk file; false for any other file, so the caller shows its warning. */
	public static boolean RunApk(Activity activity, File file) {
		// The name is lowercased before the suffix check against the fapk string resource, so
		// letter case in the file name does not matter. A missing installer also gives false.
		if (!file.getName().toLowerCase().endsWith(activity.getString(R.string.fapk))) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	/** Starts the installed package, or else shows its page in the market. */
	public static void openORinstallBackup(Context context, String pkg) {
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			// getLaunchIntentForPackage gives null when the package is not installed or has no
			// launcher entry, and that case switches to the market page. With no market app,
			// startActivity throws and the toast is shown.
			if (intent == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
			}
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.market_no_install, Toast.LENGTH_SHORT).show();
		}
	}

	public static void addBookmark(Context context, String path) {
		sqlite_bookmark table = new sqlite_bookmark();
		// find by path keeps bookmarks unique: adding the same folder twice stores one row, with
		// the date of the first add.
		if (table.find(path) == null) {
			sqlite_bookmark.bookmark book = new sqlite_bookmark.bookmark();
			book.mName = path;
			book.mDate = System.currentTimeMillis();
			table.save(book);
		}
	}

	/** Lists the bookmarks; a picked one is opened in the browser. */
	public static void funcBookmark(final Activity activity) {
		final sqlite_bookmark table = new sqlite_bookmark();
		List<sqlite_bookmark.bookmark> books = table.getArrayData();
		// A null list is treated as no bookmarks, which gives an empty dialog with only the two
		// buttons.
		if (books == null) {
			books = new ArrayList<sqlite_bookmark.bookmark>();
		}
		final String[] names = new String[books.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = books.get(i).mName;
		}
		new AlertDialog.Builder(activity)
			.setTitle(R.string.menu_bookmark)
			.setIcon(android.R.drawable.ic_input_get)
			.setItems(names, new DialogInterface.OnClickListener() {
				// The cast requires the dialog to be opened from FileBrowser; any other activity
				// would throw ClassCastException here. names keeps the order of books, so which
				// maps straight back to a path.
				public void onClick(DialogInterface dialog, int which) {
					((FileBrowser) activity).browseTo(names[which]);
				}
			})
			.setPositiveButton(R.string.menu_deleteinvalid, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The cursor is only needed for the pass in deleteInvalid. It is closed here,
					// with a null check in case the query gave none.
					Cursor cursor = table.getCursorData();
					table.deleteInvalid(cursor);
					if (cursor != null) {
						cursor.close();
					}
				}
			})
			.setNegativeButton(R.string.menu_deleteall, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					table.deleteAll();
				}
			})
			.show();
	}

	/** Drops the bookmarks and book history entries whose files are gone. */
	public static void clearChangedHistoryRecord(Context context) {
		sqlite_bookmark bookmarks = new sqlite_bookmark();
		Cursor cursor = bookmarks.getCursorData();
		bookmarks.deleteInvalid(cursor);
		if (cursor != null) {
			cursor.close();
		}
		sqlite_book_history history = new sqlite_book_history();
		cursor = history.getCursorData();
		history.deleteInvalid(cursor);
		if (cursor != null) {
			cursor.close();
		}
	}

	public static String funcGetFileSize(File file) {
		return funcGetFileSize((double) file.length());
	}

	public static String funcGetFileSize(double size) {
		DecimalFormat format = new DecimalFormat("#.##");
		// Each step divides by the unit just below its bound. For example, 1536 gives 1.5 KB, and
		// 1048576 gives 1 MB because #.## drops a zero fraction. Sizes of 1024 GB and more stay in
		// GB.
		if (size < 1024) {
			return format.format(size) + " B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024) + " KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024 * 1024)) + " MB";
		}
		return format.format(size / (1024 * 1024 * 1024)) + " GB";
	}

	public static String funcShowCardSize(Context context) {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Total and free bytes are the block size times the block counts, computed as doubles
			// so that large cards do not overflow int. Used space is total minus available.
			double block = stat.getBlockSize();
			double total = block * stat.getBlockCount();
			double avail = block * stat.getAvailableBlocks();
			return context.getString(R.string.sdcard_total) + funcGetFileSize(total) + "  "
				+ context.getString(R.string.sdcard_used) + funcGetFileSize(total - avail);
		} catch (Exception e) {
			// Any exception from StatFs, for example for a path it cannot stat, shows the
			// unknown-size text instead.
			return context.getString(R.string.sdcard_unknown);
		}
	}

	public static void updateColor(Activity activity, ListView list) {
		// Runs the shared theme code with the list as its own background layout, then applies the
		// divider setting, which only ListView has.
		updateColor(activity, list, list);
		if (FileBrowserConfig.getDivider()) {
			list.setDivider(activity.getResources().getDrawable(R.drawable.separator));
			list.setDividerHeight(1);
		} else {
			list.setDivider(null);
		}
	}

	/** Applies the theme settings: font colour, background on the layout, selector on the list. */
	public static void updateColor(Activity activity, View layout, AbsListView list) {
		FileResource.initResource(activity);
		mFontColor = FileResource.getColor(FileBrowserConfig.getFontColor(), true);

		int value = FileBrowserConfig.getBkgPicture();
		// BkgPicture picks the background. 0 is the plain colour; 1 up to getPictureSize() - 1 are
		// built-in pictures shifted down by one; getPictureSize() or more is the user's picture
		// file. For example, with a size of 5, value 3 shows picture 2.
		if (value == 0) {
			layout.setBackgroundColor(FileResource.getColor(FileBrowserConfig.getBkgColor(), false));
		} else if (value >= FileResource.getPictureSize()) {
			if (!updateBackground(activity, layout, FileBrowserConfig.getAppBkgPathFile())) {
				// A custom file that is gone or unreadable drops back to setting 1, which maps to
				// built-in picture 0, so the next call goes straight to that picture.
				FileBrowserConfig.setBkgPicture(1);
				layout.setBackgroundResource(FileResource.getPicture(0));
			}
		} else {
			layout.setBackgroundResource(FileResource.getPicture(value - 1));
		}

		// A cache colour hint of 0 keeps scrolling from painting a solid colour over the custom
		// background.
		list.setCacheColorHint(0);
		int selector = FileResource.getItemColor(FileBrowserConfig.getItemColor());
		if (selector != 0) {
			list.setSelector(selector);
		}
	}

	/** Makes the picture the browser's background; false when it is no file or cannot be read. */
	public static boolean updateBackground(Activity activity, View view, String path) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Bitmap bitmap = ImageDecode.decodeFile(path, dm.widthPixels, dm.heightPixels);
		if (bitmap == null) {
			return false;
		}
		view.setBackgroundDrawable(ImageDecode.bitmapToDrawable(bitmap));
		// On success the path is stored and BkgPicture is set to getPictureSize(), the value
		// updateColor treats as a custom file, so the choice carries over to the next call.
		FileBrowserConfig.setAppBkgPathFile(path);
		FileBrowserConfig.setBkgPicture(FileResource.getPictureSize());
		return true;
	}

	/** The system's "set picture as" chooser: contact photo or wallpaper. */
	public static void setContactPicture(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("mimeType", "image/*");
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.menu_setImage));
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
		// it startActivity throws.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "setContactPicture(), " + e);
		}
	}

	/** The icon of an .apk file, scaled when a size is given; null when it cannot be read. */
	public static Drawable getApkIcon(Context context, String path, int width, int height) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, 0);
			if (info == null) {
				return null;
			}
			ApplicationInfo app = info.applicationInfo;
			// An archive read by getPackageArchiveInfo has no source paths set. Pointing both at
			// the file lets loadIcon read the icon from the archive's resources.
			app.sourceDir = path;
			app.publicSourceDir = path;
			Drawable icon = app.loadIcon(pm);
			// Only bitmap icons are scaled, and only when both sizes are positive; other icons
			// come back at their own size.
			if (width > 0 && height > 0 && icon instanceof BitmapDrawable) {
				Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) icon).getBitmap(), width, height, true);
				icon = new BitmapDrawable(context.getResources(), bitmap);
			}
			return icon;
		} catch (Exception e) {
			Log.w(TAG, "getApkIcon(), " + e);
			return null;
		}
	}

	/** The folder under the storage root, made when missing; returned without a trailing "/". */
	public static String noPathToCreateDir(String subPath) {
		// subPath must start with a slash, as the constants above do. getAbsolutePath drops a
		// trailing slash, so UNZIP_PATH yields a path ending in unzip.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + subPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** Makes the unzip folder, or empties it when it is there. */
	public static void mkdirUnZipAndClear() {
		deleteContents(new File(noPathToCreateDir(UNZIP_PATH)));
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subfolders are emptied first because File.delete does not remove a folder that still
			// has entries. The top folder itself is kept.
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
