/*
 * Opens the attribute screen the way a user would. The test mounts the fixture storage, starts the
 * browser there and picks the attributes entry from a row's context menu. The captured intent is
 * then replayed into a new FileAttribute activity, whose text views are checked for a file and for
 * a folder.
 */
package zenlanor.huizhong.FileBrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileAttributeTest {
	/** Opens the attributes of the row from the browser's context menu. */
	private FileAttribute attributes(String name) throws Exception {
		File sd = Device.mount();
		Device.lastFolder(sd);
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class).setup().get();
		ListView list = browser.getListView();
		Device.menu(list, name, R.string.menu_attribute);
		// Robolectric only records the started intent, so the screen is built from it by hand.
		Intent intent = shadowOf(browser).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FileAttribute.class, intent).setup().get();
	}

	private static String text(FileAttribute screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aFileShowsItsSizeAndType() throws Exception {
		FileAttribute screen = attributes("readme.txt");
		assertEquals("readme.txt", text(screen, R.id.edit_filename));
		// "A file manager." is 15 bytes long.
		assertEquals("15 B", text(screen, R.id.file_size));
		assertEquals("(.txt)", text(screen, R.id.file_type));
	}

	@Test
	public void aFolderShowsItsTotals() throws Exception {
		FileAttribute screen = attributes("Docs");
		// The size field shows just the folder label until the totals arrive from another thread,
		// so the looper is run until the text changes.
		Device.until(() -> !text(screen, R.id.file_size).equals(screen.getString(R.string.folder)));
		// Docs holds "notes" (5 bytes) and "a longer plan" (13 bytes): 2 files, no subfolders, 18
		// B.
		assertEquals(screen.getString(R.string.folder) + "(2" + screen.getString(R.string.files) + ",0"
				+ screen.getString(R.string.folders) + ":18 B)", text(screen, R.id.file_size));
	}
}
