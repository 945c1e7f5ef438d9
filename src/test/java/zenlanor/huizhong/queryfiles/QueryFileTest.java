/*
 * Robolectric tests for file search. Each test builds a small tree under external storage and
 * starts QueryFileService in one of three ways: from the main screen's search dialog, from a
 * search intent, or directly. It waits for the worker to finish, then opens the results screen
 * from the notification's tap intent. The helpers poll the main looper and find the service's
 * notification thread by its name. Sort and hidden-file settings are shared config, so they are
 * reset after each test.
 */
package zenlanor.huizhong.queryfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import zenlanor.huizhong.FileBrowser.FileBrowser;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.Device;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.FileBrowserConfig;

/** The search: started from the main screen, run by QueryFileService, shown by its screens. */
@RunWith(RobolectricTestRunner.class)
public class QueryFileTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private File docs;
	private ServiceController<QueryFileService> service;
	/**
	 * Taken when JUnit makes the test instance, before setUp. It therefore holds notification
	 * threads left by earlier tests, which newNotifyThreads subtracts so that only this test's
	 * thread counts.
	 */
	private final Set<Thread> earlier = notifyThreads();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		docs = new File(Environment.getExternalStorageDirectory(), "docs");
		// The text is 20 characters long, and the results show it as "20 B"; the other files hold
		// one byte each.
		Device.write(new File(docs, "notes/inner_note.txt"), "twenty bytes of text");
		Device.write(new File(docs, "b_note.txt"), "x");
		Device.write(new File(docs, "Note.txt"), "x");
		// Note.txt differs from the key only by case, and .note_hidden starts with a dot. The
		// first test expects neither in its results, even though it turns hidden files on.
		Device.write(new File(docs, ".note_hidden"), "x");
		Device.write(new File(docs, "other.txt"), "x");
		// Fixes the date shown in the folder's row. Calendar months count from zero, so month 2 is
		// shown as 03.
		new File(docs, "notes").setLastModified(new GregorianCalendar(2011, 2, 4, 12, 0).getTimeInMillis());
		FileBrowserConfig.hasPreferences(app);
		// The search intent test reads this path back as the service's QUERY_PATH extra.
		FileBrowserConfig.setFilePath(docs.getAbsolutePath());
	}

	@After
	public void tearDown() {
		// Ends a service that a test left running, so its worker and notification thread stop
		// before the next test.
		if (service != null) service.destroy();
		FileBrowserConfig.setSortByType(0);
		FileBrowserConfig.setSortAscend(true);
		FileBrowserConfig.setHideFile(true);
	}

	@Test
	public void searchButtonFindsNamePartSortedAsSetAndSkipsHidden() throws Exception {
		FileBrowserConfig.setSortByType(2);
		FileBrowserConfig.setSortAscend(false);
		FileBrowserConfig.setHideFile(false);
		FileBrowser main = Robolectric.buildActivity(FileBrowser.class).setup().get();
		main.findViewById(R.id.id_search).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.et_search_key)).setText("note");
		dlg.findViewById(R.id.ok).performClick();
		// A non-empty key closes the dialog; the start intent is then taken from the shadow
		// application.
		assertFalse(dlg.isShowing());

		QueryFileBrowserActivity results = runSearchAndOpenResults(shadowOf(app).getNextStartedService());
		ListView list = results.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			QueryItem item = (QueryItem) list.getItemAtPosition(i);
			// Each row is flattened to name, second line and icon id, so the whole list compares
			// in one assertion.
			rows.add(item.line1 + "|" + item.line2 + "|" + item.nResId);
		}
		// The expected icons come from the same FileResource lookups rather than from fixed ids.
		int txt = FileResource.getFileIcon("a.txt");
		int folder = FileResource.getFolderHasFile(FileBrowserConfig.getFolderType());
		// Folders first, then files by size, largest first; case counts, hidden files are left out.
		assertEquals(Arrays.asList("notes|2011/03/04|" + folder, "inner_note.txt|20 B|" + txt,
				"b_note.txt|1 B|" + txt), rows);
		// The title is the quoted key, a dash, search_to and the match count: notes,
		// inner_note.txt and b_note.txt make 3.
		assertEquals("\"note\" - " + app.getString(R.string.search_to) + 3, results.getTitle().toString());
	}

	@Test
	public void searchIntentResultsOpenAFileAndAFolder() throws Exception {
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "note");
		FileBrowser main = Robolectric.buildActivity(FileBrowser.class, search).setup().get();
		// A main screen opened by ACTION_SEARCH is expected to finish at once, after starting the
		// service on the configured folder.
		assertTrue(main.isFinishing());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(docs.getAbsolutePath(), start.getStringExtra(QueryFileService.QUERY_PATH));

		QueryFileBrowserActivity results = runSearchAndOpenResults(start);
		ListView list = results.getListView();
		shadowOf(list).performItemClick(indexOf(list, "b_note.txt"));
		// A file row starts a view intent for its absolute path, typed text/plain. A folder row
		// instead sets the browsing path and reopens the main screen.
		Intent view = shadowOf(results).getNextStartedActivity();
		assertEquals(new File(docs, "b_note.txt").getAbsolutePath(), view.getData().getPath());
		assertEquals("text/plain", view.getType());
		shadowOf(list).performItemClick(indexOf(list, "notes"));
		Intent open = shadowOf(results).getNextStartedActivity();
		assertEquals(FileBrowser.class.getName(), open.getComponent().getClassName());
		assertEquals(new File(docs, "notes").getAbsolutePath(), FileBrowserConfig.getFilePath());
	}

	@Test
	public void searchWithNoKeyIsRefused() {
		FileBrowser main = Robolectric.buildActivity(FileBrowser.class).setup().get();
		main.findViewById(R.id.id_search).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.et_search_key)).setText("");
		dlg.findViewById(R.id.ok).performClick();
		assertTrue(dlg.isShowing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void notificationStopDialogStopsARunningSearch() throws Exception {
		// A hundred extra files give the walk more to do, so the search is still running when the
		// tap comes.
		for (int i = 0; i < 100; i++) Device.write(new File(docs, "many/f" + i), "x");
		service = Robolectric.buildService(QueryFileService.class, startIntent("note")).create().startCommand(0, 1);
		// The user taps while the notification thread waits between two updates; the clock is held
		// still until the service is destroyed, so the thread cannot post after the cancel.
		for (int i = 0; i < 500 && !newNotifyThreads().stream().anyMatch(t -> t.getState() == Thread.State.TIMED_WAITING); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The tap intent is read from the notification's PendingIntent. It must open HideActivity,
		// whose OK button asks to stop the service.
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(HideActivity.class.getName(), tap.getComponent().getClassName());
		HideActivity hide = Robolectric.buildActivity(HideActivity.class, tap).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonOk).performClick();
		assertTrue(hide.isFinishing());
		Intent stop = shadowOf(app).getNextStoppedService();
		assertEquals(QueryFileService.class.getName(), stop.getComponent().getClassName());
		// The system destroys the stopped service; the search and its notification end with it.
		// (Called directly: the controller would go on to deliver the worker's last broadcast to
		// the receiver onDestroy has unregistered, which Robolectric does and a device does not.)
		service.get().onDestroy();
		service = null;
		// onDestroy is expected to cancel the notification at once, after which its thread ends.
		assertNull(notification());
		idleUntil(() -> !notifying());
		assertFalse(notifying());
		// Two broadcast counts taken 100 ms apart must match, showing nothing is still sending
		// after destroy.
		Thread.sleep(100);
		int sent = shadowOf(app).getBroadcastIntents().size();
		Thread.sleep(100);
		assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void resultsSortFoldersFirstThenByTheChosenKey() {
		// Only dir has type 2, and every sort is expected to put it first, whatever the key and
		// direction.
		List<QueryItem> items = Arrays.asList(item("b.txt", 1, 30, 1), item("a.zip", 1, 10, 2),
				item("dir", 2, 20, 3), item("c.apk", 1, 20, 4));
		// The expected orders match these keys: 1 ascending follows the dates 1, 2, 4; 3
		// descending follows the suffixes zip, txt, apk; 0 descending follows the names c, b, a.
		QueryFileService.sortCollection(items, 1, true);
		assertEquals("[dir, b.txt, a.zip, c.apk]", names(items));
		QueryFileService.sortCollection(items, 3, false);
		assertEquals("[dir, a.zip, b.txt, c.apk]", names(items));
		QueryFileService.sortCollection(items, 0, false);
		assertEquals("[dir, c.apk, b.txt, a.zip]", names(items));
	}

	private QueryFileBrowserActivity runSearchAndOpenResults(Intent start) throws Exception {
		service = Robolectric.buildService(QueryFileService.class, start).create().startCommand(0, 1);
		// Done when the worker's finish has ended the notification thread and the tap opens the results.
		idleUntil(() -> !notifying() && tapOpens(QueryFileBrowserActivity.class));
		assertTrue(tapOpens(QueryFileBrowserActivity.class));
		assertFalse(notifying());
		// Makes any bindService for QueryFileService return this running instance's binder,
		// because Robolectric connects no binding by itself.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, QueryFileService.class), service.get().onBind(start));
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		QueryFileBrowserActivity results = Robolectric.buildActivity(QueryFileBrowserActivity.class, tap).setup().get();
		// Runs main-thread work queued while the screen set up, before the caller reads its list.
		shadowOf(Looper.getMainLooper()).idle();
		return results;
	}

	private Intent startIntent(String key) {
		return new Intent(QueryFileService.QUERY_ACTION).setClass(app, QueryFileService.class)
				.putExtra(QueryFileService.QUERY_COMMAND, QueryFileService.QUERY_COMMAND_START)
				.putExtra(QueryFileService.QUERY_PATH, docs.getAbsolutePath())
				.putExtra(QueryFileService.QUERY_KEY, key);
	}

	private android.app.Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks up the search notification by the id it is posted under; returns null when it is
		// not showing.
		return shadowOf(nm).getNotification(R.layout.status_bar_notifications);
	}

	private boolean tapOpens(Class<?> screen) {
		// Returns false while no notification is showing, so the poll can call it before the
		// service has posted one.
		return notification() != null && screen.getName().equals(
				shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** True while this test's service still runs its notification thread. */
	private boolean notifying() {
		return !newNotifyThreads().isEmpty();
	}

	private Set<Thread> newNotifyThreads() {
		Set<Thread> threads = notifyThreads();
		threads.removeAll(earlier);
		return threads;
	}

	private static Set<Thread> notifyThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are recognised by this name alone.
			if ("NotifyingQueryFileService".equals(t.getName())) threads.add(t);
		}
		return threads;
	}

	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((QueryItem) list.getItemAtPosition(i)).line1.equals(name)) return i;
		}
		return -1;
	}

	private static QueryItem item(String name, int type, long size, long date) {
		QueryItem item = new QueryItem();
		item.line1 = name;
		item.mFileType = type;
		item.mFileSize = size;
		item.mFileDate = date;
		return item;
	}

	private static String names(List<QueryItem> items) {
		List<String> names = new ArrayList<String>();
		for (QueryItem item : items) names.add(item.line1);
		return names.toString();
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Runs up to 1000 rounds, each a 10 ms real sleep plus 20 ms of looper time, so about ten
		// seconds of sleep in all. It returns quietly on timeout, so callers assert the condition
		// again afterwards.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
