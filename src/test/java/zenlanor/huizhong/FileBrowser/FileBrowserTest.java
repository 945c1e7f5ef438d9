/*
 * Exercises the FileBrowser activity end to end on mounted fixture storage: Docs with two text
 * files, an empty Music, readme.txt and data.dat. The browser always opens on the storage root.
 * Tests act through list rows, toolbar buttons, option menu ids and context menu titles, then
 * check the shown folder, the rows, the started intents, the dialogs and the files on disk. Copy,
 * cut, paste and delete finish on other threads, so those tests poll with Device.until while the
 * main looper runs. The splash intent is taken in setUp, so started() returns only intents a test
 * itself causes.
 */
package zenlanor.huizhong.FileBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zenlanor.huizhong.dialog.DialogBoxDialog;
import zenlanor.huizhong.dialog.DialogChangeFile;
import zenlanor.huizhong.dialog.DialogLogin;
import zenlanor.huizhong.dialog.ScanProgressDialog;
import zenlanor.huizhong.others.Help;
import zenlanor.huizhong.others.HelpAbout;
import zenlanor.huizhong.others.Logo;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	private File mSd;
	private ActivityController<FileBrowser> mController;
	private FileBrowser mBrowser;
	private ListView mList;
	private Intent mSplash;

	@Before
	public void setUp() throws Exception {
		mSd = Device.mount();
		Device.lastFolder(mSd);
		mController = Robolectric.buildActivity(FileBrowser.class).setup();
		mBrowser = mController.get();
		mList = mBrowser.getListView();
		// This first started activity is the splash. Taking it here keeps it out of every later
		// started() call.
		mSplash = shadowOf(mBrowser).getNextStartedActivity();
	}

	@After
	public void tearDown() {
		// Runs the rest of the activity's lifecycle after each test.
		mController.pause().stop().destroy();
	}

	/**
	 * The current folder, read from the path bar.
	 */
	private String folder() {
		return ((TextView) mBrowser.findViewById(R.id.id_pathname)).getText().toString();
	}

	private void click(int id) {
		mBrowser.findViewById(id).performClick();
	}

	private Intent started() {
		return shadowOf(mBrowser).getNextStartedActivity();
	}

	/**
	 * Calls both create and prepare, so item visibility reflects the browser's current folder and
	 * clipboard.
	 */
	private RoboMenu optionsMenu() {
		RoboMenu menu = new RoboMenu(mBrowser);
		mBrowser.onCreateOptionsMenu(menu);
		mBrowser.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void splashShowsOnceWhenTheBrowserIsFirstCreated() {
		assertEquals(Logo.class.getName(), mSplash.getComponent().getClassName());
		mController.recreate();
		// Recreating the activity does not start the splash a second time.
		assertNull(started());
	}

	@Test
	public void browsesIntoFoldersAndBackWithTheToolbarAndTheBackKey() {
		Device.tap(mList, "Docs");
		assertEquals(mSd + "/Docs", folder());
		assertTrue(Device.rows(mList).contains("notes.txt|plan.txt|"));
		click(R.id.id_back);
		assertEquals(mSd.getPath(), folder());
		click(R.id.id_forward);
		assertEquals(mSd + "/Docs", folder());
		click(R.id.id_uponelevel);
		assertEquals(mSd.getPath(), folder());
		// This button goes to "/". A back press there finishes the activity.
		click(R.id.id_sdcard);
		assertEquals("/", folder());
		mBrowser.onBackPressed();
		assertTrue(mBrowser.isFinishing());
	}

	@Test
	public void forwardAfterGoingBackAndOpeningAnotherFolderReturnsToThatFolder() {
		Device.tap(mList, "Docs");
		click(R.id.id_back);
		// Opening Music after going back replaces the forward history, so forward now leads to
		// Music, not Docs.
		Device.tap(mList, "Music");
		click(R.id.id_back);
		assertEquals(mSd.getPath(), folder());
		click(R.id.id_forward);
		assertEquals(mSd + "/Music", folder());
	}

	@Test
	public void refreshShowsAFileMadeMeanwhile() throws Exception {
		Device.write(new File(mSd, "later.txt"), "x");
		// A file made on disk after the scan is not shown until a refresh rescans the folder.
		assertFalse(Device.rows(mList).contains("later.txt"));
		click(R.id.id_refresh);
		assertTrue(Device.rows(mList).contains("later.txt"));
	}

	@Test
	public void sortDialogOrdersBySizeDescendingThenByNameAscending() {
		click(R.id.id_sortby);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 with the negative button sorts by size, largest first: readme.txt (15 B) ends up
		// before data.dat (7 B).
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Device.rows(mList).endsWith("readme.txt|data.dat|"));
		click(R.id.id_sortby);
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 with the positive button sorts by name ascending, after the up row and the
		// folders.
		assertEquals("Up one level|Docs|Music|data.dat|readme.txt|", Device.rows(mList));
	}

	@Test
	public void tappingAFileViewsItWithItsTypeAndAnUnknownTypeWarns() {
		Device.tap(mList, "readme.txt");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + mSd + "/readme.txt", view.getDataString());
		// The MIME type comes from the .txt extension, and the data is a file URI.
		assertEquals("text/plain", view.getType());
		Device.tap(mList, "data.dat");
		// An unknown extension starts no activity. Instead, a warning dialog titled with the file
		// name is shown.
		assertNull(started());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals("data.dat", shadowOf(warning).getTitle());
	}

	@Test
	public void newFolderIsOfferedUnderTheStorageOnly() {
		// Menu id 1 creates "New folder" in the current folder. It is hidden at "/", outside the
		// storage.
		assertTrue(optionsMenu().findItem(1).isVisible());
		shadowOf(mBrowser).clickMenuItem(1);
		assertTrue(new File(mSd, "New folder").isDirectory());
		assertTrue(Device.rows(mList).contains("|New folder|"));
		click(R.id.id_sdcard);
		assertFalse(optionsMenu().findItem(1).isVisible());
	}

	@Test
	public void copyAndPasteAFileWithTheProgressDialog() throws Exception {
		// Menu id 7 pastes, and it only appears once something has been copied or cut.
		assertFalse(optionsMenu().findItem(7).isVisible());
		Device.menu(mList, "readme.txt", R.string.menu_copy);
		Device.tap(mList, "Music");
		assertTrue(optionsMenu().findItem(7).isVisible());
		shadowOf(mBrowser).clickMenuItem(7);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ScanProgressDialog);
		Device.until(() -> Device.rows(mList).contains("readme.txt"));
		assertTrue(new File(mSd, "Music/readme.txt").isFile());
		assertTrue(new File(mSd, "readme.txt").isFile());
		// After the paste, both the source and the copy exist and the progress dialog has closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cutAndPasteAFolder() throws Exception {
		Device.menu(mList, "Docs", R.string.menu_cut);
		Device.tap(mList, "Music");
		shadowOf(mBrowser).clickMenuItem(7);
		Device.until(() -> Device.rows(mList).contains("Docs"));
		assertTrue(new File(mSd, "Music/Docs/plan.txt").isFile());
		// A cut moves the folder with its contents, so the source no longer exists.
		assertFalse(new File(mSd, "Docs").exists());
	}

	@Test
	public void copyAFolderIntoASiblingWhoseNameBeginsWithIt() throws Exception {
		// The target's path begins with the source path "Docs", yet it is a sibling, so the copy
		// must go ahead. The folder is made after the scan, hence the refresh.
		new File(mSd, "Docs old").mkdirs();
		click(R.id.id_refresh);
		Device.menu(mList, "Docs", R.string.menu_copy);
		Device.tap(mList, "Docs old");
		shadowOf(mBrowser).clickMenuItem(7);
		// The bars around the name keep "Docs old" itself from matching.
		Device.until(() -> Device.rows(mList).contains("|Docs|"));
		assertTrue(new File(mSd, "Docs old/Docs/plan.txt").isFile());
	}

	@Test
	public void renameAndAnEmptyNameIsRefused() {
		Device.menu(mList, "readme.txt", R.string.menu_rename);
		DialogChangeFile dialog = (DialogChangeFile) ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.new_edit_filename);
		name.setText("");
		// An empty name leaves the dialog open and the file unchanged. A valid name renames the
		// file and updates the list.
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(dialog.isShowing());
		assertTrue(new File(mSd, "readme.txt").exists());
		name.setText("about.txt");
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(new File(mSd, "about.txt").isFile());
		assertTrue(Device.rows(mList).contains("|about.txt|"));
		assertFalse(Device.rows(mList).contains("readme.txt"));
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		Device.menu(mList, "readme.txt", R.string.menu_delete);
		DialogBoxDialog dialog = (DialogBoxDialog) ShadowDialog.getLatestDialog();
		// The confirmation names the file, and nothing is deleted until OK is pressed.
		assertEquals("Delete readme.txt?", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
		dialog.findViewById(R.id.ButtonOk).performClick();
		Device.until(() -> !Device.rows(mList).contains("readme.txt"));
		assertFalse(new File(mSd, "readme.txt").exists());
	}

	@Test
	public void oneBackPressCancelsADialogOnce() {
		// A one-element array lets the lambda count the calls.
		final int[] calls = {0};
		DialogBoxDialog dialog = new DialogBoxDialog(mBrowser, v -> calls[0]++, android.R.style.Theme_Dialog);
		dialog.show();
		// Down and up of one back key make a single press, so the listener must run exactly once.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, calls[0]);
	}

	@Test
	public void loginTakesAnAddressWithASubdomain() {
		final int[] calls = {0};
		DialogLogin login = new DialogLogin(mBrowser, v -> calls[0]++, android.R.style.Theme_Dialog);
		((EditText) login.findViewById(R.id.etEmail)).setText("jo@mail.example.com");
		((EditText) login.findViewById(R.id.etPassword)).setText("secret");
		// The listener runs only if the address passes the dialog's check, and here it is expected
		// to pass.
		login.findViewById(R.id.ButtonLogin).performClick();
		assertEquals(1, calls[0]);
	}

	@Test
	public void sendOffersTheFileToOtherApps() {
		Device.menu(mList, "readme.txt", R.string.menu_send);
		// The started intent wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("file://" + mSd + "/readme.txt", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void anImageBecomesTheListBackground() throws Exception {
		// A 40x30 PNG is written after the scan, so a refresh is needed before its row exists.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(mSd, "sky.png"));
		click(R.id.id_refresh);
		Device.menu(mList, "sky.png", R.string.menu_set_as);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(mList.getBackground() instanceof BitmapDrawable);
		mController.recreate();
		// The background is still set after recreate, so the choice outlives the activity.
		assertTrue(mController.get().getListView().getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void aBookmarkOpensItsFolder() {
		Device.menu(mList, "Docs", R.string.menu_add_bookmark);
		// Moving to "/" first makes opening the bookmark an actual change of folder.
		click(R.id.id_sdcard);
		shadowOf(mBrowser).clickMenuItem(28);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The bookmark is found by its path, not by its position, so other entries in the list do
		// not matter.
		int pos = java.util.Arrays.asList(shadowOf(list).getItems()).indexOf(mSd + "/Docs");
		shadowOf(list).clickOnItem(pos);
		assertEquals(mSd + "/Docs", folder());
		assertTrue(Device.rows(mList).contains("notes.txt"));
	}

	@Test
	public void recommendListOpensTheMarketPageOfAnAppNotInstalled() {
		// Menu id 30 lists recommended apps. Its first entry opens a market page.
		shadowOf(mBrowser).clickMenuItem(30);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("market://details?id=com.hchina.backup", started().getDataString());
	}

	@Test
	public void toolbarOpensHelpAndTheMenuHelpAbout() {
		// The help button and menu id 29 start the help and about screens.
		click(R.id.id_help);
		assertEquals(Help.class.getName(), started().getComponent().getClassName());
		shadowOf(mBrowser).clickMenuItem(29);
		assertEquals(HelpAbout.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void aFileDeletedInTheImageViewerLeavesTheList() throws Exception {
		// The file is removed on disk first. The broadcast, with its command and FileName extras,
		// then tells the browser to drop the row, which happens asynchronously.
		new File(mSd, "readme.txt").delete();
		mBrowser.sendBroadcast(new Intent("zenlanor.huizhong.FileBrowser.image.action")
				.putExtra("command", "zenlanor.huizhong.FileBrowser.FILE_DELE")
				.putExtra("FileName", mSd + "/readme.txt"));
		Device.until(() -> !Device.rows(mList).contains("readme.txt"));
	}
}
