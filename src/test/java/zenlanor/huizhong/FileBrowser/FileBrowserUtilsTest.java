/*
 * Checks two FileBrowserUtils helpers: turning a byte count into text in the largest fitting unit,
 * and keeping the bookmark table free of duplicates and of paths that no longer exist.
 */
package zenlanor.huizhong.FileBrowser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenlanor.huizhong.sqlite.MySQLiteHelper;
import zenlanor.huizhong.sqlite.sqlite_bookmark;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserUtilsTest {
	@Test
	public void sizesReadInTheLargestFittingUnit() {
		assertEquals("512 B", FileBrowserUtils.funcGetFileSize(512));
		// 1536 / 1024 = 1.5. A whole result such as 5 MB is shown without decimals.
		assertEquals("1.5 KB", FileBrowserUtils.funcGetFileSize(1536));
		assertEquals("5 MB", FileBrowserUtils.funcGetFileSize(5 * 1024 * 1024));
		assertEquals("2.25 GB", FileBrowserUtils.funcGetFileSize(2.25 * 1024 * 1024 * 1024));
	}

	@Test
	public void aPathIsBookmarkedOnceAndDroppedWhenItIsGone() throws Exception {
		File sd = Device.mount();
		Context context = RuntimeEnvironment.getApplication();
		// The database helper is created with the context before the table is used, and the table
		// is emptied so rows from earlier tests do not count.
		MySQLiteHelper.hasInstance(context);
		new sqlite_bookmark().deleteAll();
		FileBrowserUtils.addBookmark(context, sd + "/Docs");
		// Adding the same path twice keeps only one row.
		FileBrowserUtils.addBookmark(context, sd + "/Docs");
		FileBrowserUtils.addBookmark(context, sd + "/readme.txt");
		new File(sd, "readme.txt").delete();
		// readme.txt no longer exists, so its bookmark is removed. Only Docs is left.
		FileBrowserUtils.clearChangedHistoryRecord(context);
		List<sqlite_bookmark.bookmark> books = new sqlite_bookmark().getArrayData();
		assertEquals(1, books.size());
		assertEquals(sd + "/Docs", books.get(0).mName);
	}
}
