/*
 * Drives the file picker in both of its forms on the mounted storage. With no CONTENT_TYPE extra,
 * tapping a folder enters it and tapping a file finishes with that file's URI and MIME type. With
 * FILE_FOLDER, files are ignored and the OK button returns the folder now shown. The result is
 * read from the activity's shadow after it finishes.
 */
package zenlanor.huizhong.FileBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenlanor.huizhong.others.About;

@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest {
	@Test
	public void fileOnlyFormReturnsTheTappedFile() throws Exception {
		File sd = Device.mount();
		FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class).setup().get();
		// The form with no content type has no confirm button row, so a tap on a file is the only
		// way to pick.
		assertNull(picker.findViewById(R.id.LinearConfirmButton));
		ListView list = picker.getListView();
		// The first tap opens the Docs folder, and the second tap, on a file inside it, ends the
		// picker.
		Device.tap(list, "Docs");
		Device.tap(list, "plan.txt");
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("file://" + sd + "/Docs/plan.txt", result.getDataString());
		// The type comes from the suffix, as in FileResource: .txt gives text/plain.
		assertEquals("text/plain", result.getType());
		// The picker's own menu also reaches the About screen.
		shadowOf(picker).clickMenuItem(FileSelectActivity.MENU_ABOUT);
		assertEquals(About.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void folderFormIgnoresFilesAndReturnsTheFolderOnOk() throws Exception {
		File sd = Device.mount();
		// FILE_FOLDER turns the picker into a folder chooser with OK and cancel buttons.
		Intent intent = new Intent().putExtra(FileSelectActivity.CONTENT_TYPE, FileSelectActivity.FILE_FOLDER);
		FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
		ListView list = picker.getListView();
		// A file tap in this form leaves the picker open.
		Device.tap(list, "readme.txt");
		assertFalse(picker.isFinishing());
		Device.tap(list, "Docs");
		// OK returns the folder entered last, not the one the picker started in.
		picker.findViewById(R.id.ButtonOk).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("file://" + sd + "/Docs", shadowOf(picker).getResultIntent().getDataString());
	}
}
