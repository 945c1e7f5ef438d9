/*
 * Robolectric tests for zip support. They cover compressing files and folders from the main
 * screen's menu, browsing an archive folder by folder in FileZipActivity, extracting it all and
 * opening a text entry in the reader. They also cover damaged archives, cancelling, and entries
 * whose paths climb out of the target. Test archives are built and read back with java.util.zip.
 * Work runs off the main thread and reports through broadcasts carrying a command extra, so tests
 * poll with idleUntil for a toast, a row or a received command.
 */
package zenlanor.huizhong.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenlanor.huizhong.FileBrowser.Device;
import zenlanor.huizhong.FileBrowser.FileBrowser;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.bookreader.Book;
import zenlanor.huizhong.configs.FileBrowserConfig;

/** Compress from the main screen; browse, extract and open entries in FileZipActivity. */
@RunWith(RobolectricTestRunner.class)
public class FileZipTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private File docs;
	private File archive;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		archive = new File(docs, "arch.zip");
		// Calendar months count from zero, so the entry rows show month 05.
		long date = new GregorianCalendar(2012, 4, 6, 12, 0).getTimeInMillis();
		// The arguments alternate name and content; names ending in a slash become directory
		// entries with no data.
		zip(archive, date, "top.txt", "hello", "dir/", "", "dir/x.txt", "extra", "dir/sub/", "",
				"dir/sub/deep.txt", "deep");
		FileBrowserConfig.hasPreferences(app);
		FileBrowserConfig.setFilePath(docs.getAbsolutePath());
	}

	@After
	public void tearDown() {
		// The view type is shared config; resetting it keeps the browsing test's setting out of
		// later tests.
		FileBrowserConfig.setViewType(0);
	}

	@Test
	public void mainScreenCompressesAFileAndAFolder() throws Exception {
		Device.write(new File(docs, "a.txt"), "alpha");
		Device.write(new File(docs, "sub/b.txt"), "beta");
		Device.write(new File(docs, "sub/inner/c.txt"), "gamma");
		FileBrowser main = Robolectric.buildActivity(FileBrowser.class).setup().get();
		ListView list = main.getListView();
		Device.menu(list, "a.txt", R.string.menu_zip);
		// Compression runs off the main thread, so the test polls until the new archive's row
		// appears in the list.
		idleUntil(() -> rows(list).contains("a.zip"));
		Device.menu(list, "sub", R.string.menu_zip);
		idleUntil(() -> rows(list).contains("sub.zip"));
		assertTrue(rows(list).containsAll(Arrays.asList("a.zip", "sub.zip")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// entries sorts by name. A folder's archive lists its own directory entries, with empty
		// content, alongside its files, with paths starting from the folder's own name.
		assertEquals("{a.txt=alpha}", entries(new File(docs, "a.zip")));
		assertEquals("{sub/=, sub/b.txt=beta, sub/inner/=, sub/inner/c.txt=gamma}",
				entries(new File(docs, "sub.zip")));
	}

	@Test
	public void archiveOpensFromTheMainScreenAndIsBrowsedByFolder() throws Exception {
		FileBrowserConfig.setViewType(1);
		FileBrowser main = Robolectric.buildActivity(FileBrowser.class).setup().get();
		shadowOf(main.getListView()).performItemClick(rows(main.getListView()).indexOf("arch.zip"));
		Intent view = shadowOf(main).getNextStartedActivity();
		// Resolving through the package manager checks that the manifest sends this zip view
		// intent to FileZipActivity.
		assertEquals(FileZipActivity.class.getName(),
				app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		FileZipActivity zip = Robolectric.buildActivity(FileZipActivity.class, view).setup().get();
		ListView list = zip.getListView();
		String up = app.getString(R.string.up_one_level);
		// At the archive root, row 0 is the up row, followed by the folder dir and then the file
		// top.txt. Clicking row 1 enters dir.
		assertEquals(Arrays.asList(up, "dir", "top.txt"), rows(list));
		shadowOf(list).performItemClick(1);
		assertEquals(Arrays.asList(up, "sub", "x.txt"), rows(list));
		// x.txt holds "extra", five bytes, and carries the entry time set in setUp.
		assertEquals("5 B | 2012/05/06", line(list, 2, R.id.line2));
		shadowOf(list).performItemClick(0);
		assertEquals(Arrays.asList(up, "dir", "top.txt"), rows(list));
		shadowOf(list).performItemClick(0);
		assertTrue(zip.isFinishing());
	}

	@Test
	public void extractAllWritesTheFolderBesideTheArchive() throws Exception {
		FileZipActivity zip = open(archive);
		shadowOf(zip).clickMenuItem(21);
		// The output folder is named after the archive without .zip and is made beside it.
		File out = new File(docs, "arch");
		idleUntil(() -> "Un zip finish".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("deep", read(new File(out, "dir/sub/deep.txt")));
		assertEquals("hello", read(new File(out, "top.txt")));
		assertEquals("extra", read(new File(out, "dir/x.txt")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void textEntryOpensInTheReader() throws Exception {
		FileZipActivity zip = open(archive);
		shadowOf(zip.getListView()).performItemClick(rows(zip.getListView()).indexOf("top.txt"));
		idleUntil(() -> shadowOf(zip).peekNextStartedActivity() != null);
		Intent view = shadowOf(zip).getNextStartedActivity();
		// An opened entry is first extracted under .HChina/unzip on external storage. The view
		// intent points at that copy and resolves to Book, whose title drops the .txt.
		File temp = new File(Environment.getExternalStorageDirectory(), ".HChina/unzip/top.txt");
		assertEquals(temp.getAbsolutePath(), view.getData().getPath());
		assertEquals("hello", read(temp));
		assertEquals(Book.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		assertEquals("top", Robolectric.buildActivity(Book.class, view).setup().get().getTitle());
	}

	@Test
	public void damagedArchiveEndsWithTheDialogClosedAndAMessage() throws Exception {
		File bad = new File(docs, "bad.zip");
		Device.write(bad, "this is not a zip archive");
		FileZipActivity zip = open(bad);
		shadowOf(zip).clickMenuItem(21);
		idleUntil(() -> "Un zip failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Un zip failed", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After extra real and looper time, exactly one start command must have been sent, so the
		// failure did not lead to a second start.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		int starts = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("zenlanor.huizhong.zip_start".equals(sent.getStringExtra("command"))) starts++;
		}
		assertEquals(1, starts);
	}

	@Test
	public void extractionKeepsEntriesInsideTheFolder() throws Exception {
		File evil = new File(docs, "evil.zip");
		// A date of 0 leaves the entry times alone. The first name climbs out of the target
		// folder.
		zip(evil, 0, "../outside.txt", "bad", "ok.txt", "good");
		FileZipActivity zip = open(evil);
		shadowOf(zip).clickMenuItem(21);
		idleUntil(() -> "Un zip finish".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("good", read(new File(docs, "evil/ok.txt")));
		// Through the screen, ok.txt is extracted and the climbing entry writes nothing outside
		// the folder.
		assertFalse(new File(docs, "outside.txt").exists());
		try {
			// Called directly, UnZipFolder must throw IOException for the climbing entry and still
			// write nothing outside.
			FileZip.UnZipFolder(evil.getAbsolutePath(), new File(docs, "evil2").getAbsolutePath());
			fail();
		} catch (java.io.IOException expected) {
		}
		assertFalse(new File(docs, "outside.txt").exists());
	}

	@Test
	public void cancelledZipReportsNoFinish() throws Exception {
		// A hundred files keep compression running long enough for the cancel button to take
		// effect.
		for (int i = 0; i < 100; i++) Device.write(new File(docs, "many/f" + i + ".txt"), "text " + i);
		FileBrowser main = Robolectric.buildActivity(FileBrowser.class).setup().get();
		// The receiver is registered before the menu click, so the start command cannot be missed.
		List<String> sent = commands("zenlanor.huizhong.zip");
		Device.menu(main.getListView(), "many", R.string.menu_zip);
		idleUntil(() -> sent.contains("zenlanor.huizhong.zip_start"));
		ShadowDialog.getLatestDialog().findViewById(R.id.CancelScanButton).performClick();
		idleUntil(() -> sent.contains("zenlanor.huizhong.zip_cancel"));
		// A second run is started and stopped directly; clearing sent first leaves only that run's
		// commands in the list.
		ZipCompressRunnable other = new ZipCompressRunnable();
		sent.clear();
		other.start(app, ZipCompressRunnable.FILE_ZIP, new File(docs, "many").getAbsolutePath(),
				new File(docs, "other.zip").getAbsolutePath());
		idleUntil(() -> sent.contains("zenlanor.huizhong.zip_start"));
		other.stop();
		idleUntil(() -> sent.contains("zenlanor.huizhong.zip_cancel"));
		// Extra real and looper time lets any late finish command arrive before the check that
		// none did.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(sent.contains("zenlanor.huizhong.zip_finish"));
		assertFalse(ShadowToast.showedToast("Zip finish"));
	}

	@Test
	public void damagedEntryEndsTheOpenAndNestedEntriesGetTheirFolders() throws Exception {
		File nested = new File(docs, "nested.zip");
		zip(nested, 0, "a/b/c.txt", "hello");
		// The archive holds no directory entries, so extraction must create a and a/b itself.
		FileZip.UnZipFolder(nested.getAbsolutePath(), new File(docs, "nested").getAbsolutePath());
		assertEquals("hello", read(new File(docs, "nested/a/b/c.txt")));
		RandomAccessFile raw = new RandomAccessFile(archive, "rw");
		// Every ZIP local header is 30 bytes long, with the little-endian name and extra-field
		// lengths at offsets 26 and 28. The first entry's data therefore starts at 30 plus both
		// lengths.
		raw.seek(26);
		int start = 30 + (raw.read() | raw.read() << 8) + (raw.read() | raw.read() << 8);
		raw.seek(start);
		raw.write(0xFF); // the first entry's data now starts with a block type that does not exist
		raw.close();
		FileZipActivity zip = open(archive);
		// The receiver is registered before the click, so the single reply to the open is caught.
		List<String> sent = commands("zenlanor.huizhong.unzip.open");
		shadowOf(zip.getListView()).performItemClick(rows(zip.getListView()).indexOf("top.txt"));
		idleUntil(() -> !sent.isEmpty());
		assertEquals(Arrays.asList("zenlanor.huizhong.zip_cancel"), sent);
	}

	/** The commands of the broadcasts with this action, as they arrive on the main thread. */
	private List<String> commands(String action) {
		List<String> sent = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver adds on the main thread while the looper is idled, which is the
				// same thread that polls the list.
				sent.add(intent.getStringExtra("command"));
			}
		}, new IntentFilter(action));
		return sent;
	}

	private FileZipActivity open(File file) {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/x-zip-compressed");
		return Robolectric.buildActivity(FileZipActivity.class, view).setup().get();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Each row is built through the adapter's getView, so rows off screen are included too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(line(list, i, R.id.line1));
		return rows;
	}

	private static String line(ListView list, int position, int id) {
		// Passing no convertView asks the adapter for a fresh row on each read.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String entries(File file) throws Exception {
		TreeMap<String, String> entries = new TreeMap<String, String>();
		ZipFile zip = new ZipFile(file);
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
			ZipEntry entry = e.nextElement();
			entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes()));
		}
		zip.close();
		return entries.toString();
	}

	private static void zip(File file, long date, String... namesAndTexts) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// The arguments must come in pairs; an odd count throws ArrayIndexOutOfBoundsException at
		// the last name.
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			ZipEntry entry = new ZipEntry(namesAndTexts[i]);
			if (date != 0) entry.setTime(date);
			out.putNextEntry(entry);
			out.write(namesAndTexts[i + 1].getBytes());
			out.closeEntry();
		}
		out.close();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Uses the same polling as the search tests: up to 1000 rounds, returning quietly on
		// timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
