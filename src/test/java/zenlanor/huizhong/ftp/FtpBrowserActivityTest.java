/*
 * Runs FtpBrowserActivity under Robolectric against a LocalFtpServer whose root sits in emulated
 * external storage, and checks each outcome both on the server's disk and in the list. Setup must
 * go in order: files on the server, the client config with its download folder, a static login,
 * then the service created with its binder registered so the activity's bind reaches that same
 * instance. Started-service intents do not run on their own: tests hand them over with
 * deliverStartedCommands, and waitFor polls for transfers that finish on other threads.
 */
package zenlanor.huizhong.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.net.ftp.FtpEntry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import zenlanor.huizhong.FileBrowser.FileSelectActivity;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.ftp.configs.FtpSettingConfig;
import zenlanor.huizhong.ftp.configs.FtpSettingPrefer;

/** The browser, bound to FtpClientService, logged in to the app's own server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FtpBrowserActivityTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private LocalFtpServer mServer;
	/**
	 * Local folder the client config sends downloads to; the upload test also writes its source
	 * file here.
	 */
	private File mDown;
	private ServiceController<FtpClientService> mService;
	private ActivityController<FtpBrowserActivity> mController;
	private FtpBrowserActivity mActivity;
	/**
	 * Start id for delivered commands; it is pre-incremented, so each delivered intent gets a new
	 * id, the first being 2.
	 */
	private int mStartId = 1;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		mServer = new LocalFtpServer(new File(storage, "shared"));
		// The server tree: a.txt holds 5 bytes and sub/b.txt holds 3, the lengths the download
		// tests wait for.
		new File(mServer.root, "sub").mkdir();
		Files.write(new File(mServer.root, "a.txt").toPath(), "hello".getBytes());
		Files.write(new File(mServer.root, "sub/b.txt").toPath(), "bee".getBytes());
		mDown = new File(storage, "down");
		mDown.mkdirs();
		// The client config must be initialised before getFtpConfig is used; downloads then land
		// in mDown.
		FtpSettingConfig.initPreferences(mApp);
		FtpSettingConfig.getFtpConfig().setFilePath(mDown.getPath());
		// Logs in with the server's password before any screen is built; exitLogsOut checks this
		// connected state.
		assertTrue(FtpClientService.loginFtp(mApp, mServer.info("secret")));

		mService = Robolectric.buildService(FtpClientService.class).create();
		// Binding to FtpClientService's component now returns this instance's binder, so the
		// activity and the tests' onStartCommand calls share one service.
		shadowOf(mApp).setComponentNameAndServiceForBindService(
				new ComponentName(mApp, FtpClientService.class), mService.get().onBind(null));
		mController = Robolectric.buildActivity(FtpBrowserActivity.class).setup();
		mActivity = mController.get();
		// Runs work posted to the main looper, so the first listing is in the adapter before a
		// test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// exitLogsOut destroys the activity itself, so destroy only what is still alive.
		if (!mActivity.isDestroyed()) {
			mController.destroy();
		}
		mService.destroy();
		mServer.stop();
	}

	/**
	 * Names of the adapter's entries in display order, including the Up one level row inside a
	 * folder.
	 */
	private List<String> rows() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < mActivity.getListAdapter().getCount(); i++) {
			names.add(((FtpEntry) mActivity.getListAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** A key press before the next frame lays the list out with the count it was last told. */
	private void pressDown() {
		mActivity.getListView().onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
	}

	private void context(int item, String name) {
		// Selects the given context item for the named row as a long press there would; the menu
		// info carries only the position, with no target view, and a name not in the list gives
		// position -1.
		final int position = rows().indexOf(name);
		mActivity.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	/** Hands the intents the screens started to the service, as the system would. */
	private void deliverStartedCommands() {
		Intent intent;
		while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
			mService.get().onStartCommand(intent, 0, ++mStartId);
		}
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 100 times, 50 ms apart, about five seconds, idling the main looper each time
		// so posted list and notification updates run; the final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted under the id R.layout.statusbar, or null before it is posted and
		// after it is cancelled.
		return shadowOf(nm).getNotification(R.layout.statusbar);
	}

	@Test
	public void listsEntersAFolderGoesUpAndRefreshes() throws Exception {
		// The folder lists before the file. Inside sub, position 0 is the Up one level row, so the
		// second click at 0 returns to the root. A file added on the server shows only after menu
		// item 11.
		assertEquals(List.of("sub", "a.txt"), rows());
		shadowOf(mActivity.getListView()).performItemClick(0);
		assertEquals(List.of("Up one level", "b.txt"), rows());
		shadowOf(mActivity.getListView()).performItemClick(0);
		assertEquals(List.of("sub", "a.txt"), rows());
		Files.write(new File(mServer.root, "c.txt").toPath(), "c".getBytes());
		shadowOf(mActivity).clickMenuItem(11);
		assertEquals(List.of("sub", "a.txt", "c.txt"), rows());
	}

	@Test
	public void newFolderRenameAndDeleteChangeTheServerAndTheList() throws Exception {
		shadowOf(mActivity).clickMenuItem(1);
		pressDown();
		assertTrue(new File(mServer.root, "New folder").isDirectory());
		assertTrue(rows().contains("New folder"));

		// The rename dialog's new name replaces a.txt on the server and in the list.
		context(12, "a.txt");
		android.app.Dialog rename = ShadowDialog.getLatestDialog();
		((TextView) rename.findViewById(R.id.new_edit_filename)).setText("z.txt");
		rename.findViewById(R.id.ok).performClick();
		assertTrue(new File(mServer.root, "z.txt").isFile());
		assertTrue(rows().contains("z.txt"));

		context(13, "z.txt");
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonOk).performClick();
		pressDown();
		assertFalse(new File(mServer.root, "z.txt").exists());
		assertFalse(rows().contains("z.txt"));
	}

	@Test
	public void downloadsAFileAndAFolderWithTheProgressNotification() throws Exception {
		context(23, "a.txt");
		deliverStartedCommands();
		// While the transfer runs, the notification opens HideActivity; once the 5 bytes of a.txt
		// are down, it switches to HideOpenActivity.
		Intent running = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(HideActivity.class.getName(), running.getComponent().getClassName());
		waitFor(() -> new File(mDown, "a.txt").length() == 5);
		waitFor(() -> HideOpenActivity.class.getName().equals(
				shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName()));

		// The same item on a folder copies its contents below mDown, so sub/b.txt arrives with 3
		// bytes.
		context(23, "sub");
		deliverStartedCommands();
		waitFor(() -> new File(mDown, "sub/b.txt").length() == 3);
	}

	@Test
	public void theStopDialogOfTheNotificationStopsTheTransfer() throws Exception {
		context(23, "a.txt");
		deliverStartedCommands();
		Intent running = shadowOf(notification().contentIntent).getSavedIntent();
		// Opens the activity the notification points at, as a tap would, and confirms its stop
		// dialog.
		Robolectric.buildActivity(HideActivity.class, running).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonOk).performClick();
		// The stop request reaches the service as a started intent whose Command extra is
		// COMMAND_STOP. Peeking leaves it queued for deliverStartedCommands, after which the
		// notification is gone.
		waitFor(() -> {
			Intent stop = shadowOf(mApp).peekNextStartedService();
			return stop != null && FtpClientService.COMMAND_STOP.equals(stop.getStringExtra("Command"));
		});
		deliverStartedCommands();
		assertNull(notification());
	}

	@Test
	public void aDownloadWhoseLoginFailsEndsItsNotification() throws Exception {
		// With the server down, the download's login fails, yet its notification is posted first
		// and must then be removed.
		mServer.stop();
		context(23, "a.txt");
		deliverStartedCommands();
		assertTrue(notification() != null);
		waitFor(() -> notification() == null);
	}

	@Test
	public void uploadsAFileChosenInFileSelectActivity() throws Exception {
		File local = new File(mDown, "up.bin");
		// 5000 zero bytes. The upload item opens FileSelectActivity with content_type 4, and
		// returning this file's Uri starts the upload into the server's root.
		Files.write(local.toPath(), new byte[5000]);
		shadowOf(mActivity).clickMenuItem(25);
		Intent pick = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(FileSelectActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(4, pick.getIntExtra("content_type", 0));
		shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
		deliverStartedCommands();
		waitFor(() -> new File(mServer.root, "up.bin").length() == 5000);
	}

	@Test
	public void attributesShowTheEntry() throws Exception {
		Activity attr = attributes("a.txt");
		assertEquals("a.txt", ((TextView) attr.findViewById(R.id.edit_filename)).getText().toString());
		assertEquals("/", ((TextView) attr.findViewById(R.id.text_position)).getText().toString());
		assertEquals("rw-", ((TextView) attr.findViewById(R.id.file_permission_owner)).getText().toString());
		assertEquals("r--", ((TextView) attr.findViewById(R.id.file_permission_other)).getText().toString());
		assertEquals("No", ((TextView) attr.findViewById(R.id.file_hide)).getText().toString());

		// A name starting with a dot reads as hidden; the refresh gives the new file a row to
		// select.
		Files.write(new File(mServer.root, ".h").toPath(), "h".getBytes());
		shadowOf(mActivity).clickMenuItem(11);
		attr = attributes(".h");
		assertEquals("Yes", ((TextView) attr.findViewById(R.id.file_hide)).getText().toString());
	}

	private Activity attributes(String name) {
		// Context item 15 starts FtpAttribute, which is built here from the captured intent
		// because Robolectric only records started activities.
		context(15, name);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		return Robolectric.buildActivity(FtpAttribute.class, intent).setup().get();
	}

	@Test
	public void settingsChooseTheDownloadFolderInFileSelectActivity() {
		// Menu item 2 opens the settings screen. Its FilePath preference asks FileSelectActivity
		// for content_type 2, unlike the 4 of an upload, and the chosen folder becomes both the
		// config's file path and the preference summary.
		shadowOf(mActivity).clickMenuItem(2);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		FtpSettingPrefer prefer = Robolectric.buildActivity(FtpSettingPrefer.class, intent).setup().get();
		prefer.onPreferenceClick(prefer.findPreference("FilePath"));
		Intent pick = shadowOf(prefer).getNextStartedActivity();
		assertEquals(FileSelectActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(2, pick.getIntExtra("content_type", 0));
		shadowOf(prefer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mServer.root)));
		assertEquals(mServer.root.getPath(), FtpSettingConfig.getFtpConfig().getFilePath());
		assertEquals(mServer.root.getPath(), prefer.findPreference("FilePath").getSummary());
	}

	@Test
	public void exitLogsOut() {
		assertTrue(FtpSettingConfig.getFtpConfig().getFtpConnected());
		// After menu item 16 and a full teardown of the activity, the config reports no connection
		// and the service's home path is back to /.
		shadowOf(mActivity).clickMenuItem(16);
		mController.pause().stop().destroy();
		assertFalse(FtpSettingConfig.getFtpConfig().getFtpConnected());
		assertEquals("/", mService.get().getHomePath());
	}
}
