/*
 * Checks that choices on the settings screens change the file browser. setUp opens the browser on
 * the mounted storage and asks its menu for the settings screen, keeping the request intent. Each
 * test opens that screen from the kept intent, taps or picks preferences as a user would, then
 * finishes it and hands the browser the result so it rereads its settings. The list or grid is
 * then inspected.
 */
package zenlanor.huizhong.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import zenlanor.huizhong.FileBrowser.Device;
import zenlanor.huizhong.FileBrowser.FileBrowser;
import zenlanor.huizhong.FileBrowser.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private File mSd;
	private FileBrowser mBrowser;
	private Intent mRequest;

	@Before
	public void setUp() throws Exception {
		mSd = Device.mount();
		// The browser starts in mSd, which is why going up a folder ends at mSd's parent.
		Device.lastFolder(mSd);
		mBrowser = Robolectric.buildActivity(FileBrowser.class).setup().get();
		// Menu item 2 asks for the settings screen with request code 1.
		shadowOf(mBrowser).clickMenuItem(2);
		IntentForResult request = shadowOf(mBrowser).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		mRequest = request.intent;
	}

	/** Opens a screen as the app starts it. */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks that the intent names this screen's class before building it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private SettingPreferences settings() {
		return open(SettingPreferences.class, mRequest);
	}

	/** Taps the row of the preference with this key (or title) on a settings screen. */
	private static void tap(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.preference.Preference p = (android.preference.Preference) adapter.getItem(i);
			// Screens that lead to a sub-screen are matched by title, since the test looks them up
			// by their title string.
			if (key.equals(p.getKey()) || key.equals(String.valueOf(p.getTitle()))) {
				list.performItemClick(null, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test with the key when no row matches.
		throw new AssertionError(key);
	}

	/** Picks a value of a list preference as the user does, in its dialog. */
	private static void choose(PreferenceActivity screen, String key, int index) {
		tap(screen, key);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Back to the browser, which gets its settings result. */
	private AbsListView back(Activity screen) {
		screen.finish();
		// The browser is handed the request with RESULT_CANCELED, and it applies the saved
		// settings on this return all the same.
		shadowOf(mBrowser).receiveResult(mRequest, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		View grid = mBrowser.findViewById(R.id.gridview);
		// After the grid view type the browser shows its grid, so that is what the tests inspect;
		// otherwise they inspect the list.
		return grid != null ? (AbsListView) grid : mBrowser.getListView();
	}

	private static int iconSize(AbsListView list) {
		// Row 1 is used, and the height of its picture is what the item size setting changes.
		return list.getAdapter().getView(1, null, list).findViewById(R.id.pictures).getLayoutParams().height;
	}

	@Test
	public void viewTypeAndItemSizeChangeTheList() {
		SettingPreferences screen = settings();
		// View type index 3 shows the grid, and size index 0 is the smallest of the three.
		choose(screen, ConfigDefs.KEY_VIEW_TYPE, 3);
		choose(screen, ConfigDefs.KEY_CHANGE_SIZE, 0);
		AbsListView grid = back(screen);
		assertTrue(grid.isShown());
		// When the grid is shown, the plain list is hidden.
		assertEquals(View.GONE, mBrowser.getListView().getVisibility());
		int small = iconSize(grid);
		screen = settings();
		choose(screen, ConfigDefs.KEY_VIEW_TYPE, 0);
		choose(screen, ConfigDefs.KEY_CHANGE_SIZE, 1);
		AbsListView list = back(screen);
		assertTrue(list instanceof ListView && list.isShown());
		int normal = iconSize(list);
		screen = settings();
		choose(screen, ConfigDefs.KEY_CHANGE_SIZE, 2);
		int large = iconSize(back(screen));
		// Indices 0, 1 and 2 of the size list give icons that get larger in that order.
		assertTrue(small < normal && normal < large);
	}

	@Test
	public void sortBySizeDescendingOrdersTheList() {
		SettingPreferences screen = settings();
		tap(screen, ConfigDefs.KEY_SORT_TYPE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Sort choice 2 orders by size, largest first, and the choice holds even though the dialog
		// is then closed with its negative button.
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The two smallest files end the rows, readme.txt before data.dat.
		assertTrue(Device.rows(back(screen)).endsWith("readme.txt|data.dat|"));
	}

	@Test
	public void backKeyOffGoesUpAFolder() {
		SettingPreferences screen = settings();
		// Tapping the back key setting switches it off.
		tap(screen, ConfigDefs.KEY_BACKKEY);
		back(screen);
		// With it off, back moves up one folder and the browser stays open.
		mBrowser.onBackPressed();
		assertFalse(mBrowser.isFinishing());
		assertEquals(mSd.getParent(), ((TextView) mBrowser.findViewById(R.id.id_pathname)).getText().toString());
	}

	@Test
	public void themeFontColourColoursTheRows() {
		SettingPreferences screen = settings();
		tap(screen, screen.getString(R.string.set_theme));
		FileThemePreferences theme = open(FileThemePreferences.class, shadowOf(screen).getNextStartedActivity());
		// CLR_RED is used as the index in the font colour list, and the row text then turns opaque
		// red.
		choose(theme, ConfigDefs.KEY_FONTCOLOR, ConfigDefs.CLR_RED);
		theme.finish();
		AbsListView list = back(screen);
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.line1);
		assertEquals(0xffff0000, name.getCurrentTextColor());
	}

	@Test
	public void filesScreenHidesHiddenFiles() throws Exception {
		Device.write(new File(mSd, ".hidden"), "x");
		// Hidden files show by default once the folder is reread.
		mBrowser.findViewById(R.id.id_refresh).performClick();
		assertTrue(Device.rows(mBrowser.getListView()).contains(".hidden"));
		SettingPreferences screen = settings();
		tap(screen, screen.getString(R.string.set_files));
		FileFilesPreferences files = open(FileFilesPreferences.class, shadowOf(screen).getNextStartedActivity());
		// Tapping the hide-file setting switches hiding on, and the browser drops .hidden when it
		// rereads its settings.
		tap(files, ConfigDefs.KEY_HIDEFILE);
		files.finish();
		assertFalse(Device.rows(back(screen)).contains(".hidden"));
	}
}
