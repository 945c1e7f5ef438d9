package zenlanor.huizhong.FileBrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import zenlanor.huizhong.configs.DefaultConfig;
import zenlanor.huizhong.sqlite.MySQLiteHelper;

/** The host's part of the tests: a mounted storage with a few files, a fresh settings file and database, waiting. */
public class Device {
	/** Mounts the storage, fills it and forgets the app state that statics kept from an earlier test. */
	public static File mount() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears the statically cached preferences so this test reads a fresh settings file
		// instead of the object kept by an earlier test.
		java.lang.reflect.Field prefs = DefaultConfig.class.getDeclaredField("mPrefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
		// Closes the database singleton left open by an earlier test.
		if (MySQLiteHelper.getInstance() != null) {
			MySQLiteHelper.getInstance().close();
		}
		File sd = Environment.getExternalStorageDirectory();
		new File(sd, "Music").mkdirs();
		// Sizes: notes.txt is 5 bytes and plan.txt is 13, so Docs totals 18 B. readme.txt is 15
		// bytes and data.dat is 7.
		write(new File(sd, "Docs/notes.txt"), "notes");
		write(new File(sd, "Docs/plan.txt"), "a longer plan");
		write(new File(sd, "readme.txt"), "A file manager.");
		write(new File(sd, "data.dat"), "unknown");
		return sd;
	}

	/** The folder the browser shows when it starts (its saved last folder). */
	public static void lastFolder(File dir) {
		// The file name and key must match the ones the browser reads when it starts; otherwise it
		// opens elsewhere.
		RuntimeEnvironment.getApplication().getSharedPreferences("zenlanor.huizhong.FileBrowser", Context.MODE_PRIVATE)
				.edit().putString("zenlanor.huizhong.KEY_FILE_PATH", dir.getAbsolutePath()).commit();
	}

	public static void write(File file, String text) throws Exception {
		// Creates parent folders first so nested paths such as Docs/notes.txt can be written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	/** Runs the main looper until the condition holds (the app's worker threads run meanwhile); at most 10 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the tasks posted to the main thread, including results handed over by worker
			// threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Gives the worker threads time to make progress between checks.
			Thread.sleep(20);
		}
	}

	/** The first line of each row, as the list draws it. */
	public static String rows(AbsListView list) {
		StringBuilder text = new StringBuilder();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView builds a fresh row, so rows that are off screen are read too.
			View row = adapter.getView(i, null, list);
			// Every name is followed by '|', so callers can match a whole name as "|name|", except
			// the first row, which has no leading bar.
			text.append(((TextView) row.findViewById(R.id.line1)).getText()).append('|');
		}
		return text.toString();
	}

	/** Taps the row with this first line. */
	public static void tap(AbsListView list, String name) {
		int pos = row(list, name);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** Long-presses the row with this first line and picks the context menu item with this title. */
	public static void menu(AbsListView list, String name, int title) {
		// Idles first so pending list updates have been applied before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		int pos = row(list, name);
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		// Child views are indexed from the first visible row, not from the start of the adapter.
		list.showContextMenuForChild(list.getChildAt(pos - list.getFirstVisiblePosition()));
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		String want = list.getContext().getString(title);
		Adapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(want)) {
				shadowOf(dialog).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(want + " not offered for " + name);
	}

	public static int row(AbsListView list, String name) {
		// The bar is escaped because split takes a regular expression.
		String[] names = rows(list).split("\\|");
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not in " + rows(list));
	}
}
