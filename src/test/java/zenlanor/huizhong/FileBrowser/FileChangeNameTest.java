/*
 * Checks the rename screen end to end. It opens with the folder and old name as the "FilePath" and
 * "FileName" extras, types a new name, presses OK, and checks that the screen closes and the file
 * on storage now has only the new name.
 */
package zenlanor.huizhong.FileBrowser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileChangeNameTest {
	@Test
	public void okRenamesTheFileAndCloses() throws Exception {
		// The test relies on readme.txt being in the folder that Device.mount returns, since it
		// must be gone after the rename.
		File sd = Device.mount();
		Intent intent = new Intent().putExtra("FilePath", sd.getPath()).putExtra("FileName", "readme.txt");
		// setup() takes the activity through create, start and resume, so its views exist before
		// the new name is typed.
		FileChangeName screen = Robolectric.buildActivity(FileChangeName.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.new_edit_filename)).setText("guide.txt");
		screen.findViewById(R.id.ok).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(new File(sd, "guide.txt").isFile());
		assertFalse(new File(sd, "readme.txt").exists());
	}
}
