/*
 * Checks FileResource's lookups from a file suffix to a MIME type and an icon, and from a colour
 * index to its ARGB value. Each lookup goes through the tables that initResource loads from the
 * application, so setUp loads them before every test.
 */
package zenlanor.huizhong.FileBrowser;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileResourceTest {
	@Before
	public void setUp() {
		// Without this call the lookups below have no tables to read.
		FileResource.initResource(RuntimeEnvironment.getApplication());
	}

	@Test
	public void typeAndIconFollowTheSuffixWhateverItsCase() {
		// "ZIP" in capitals still matches, and the File form takes its suffix from the last path
		// part, "/a/Photos.ZIP".
		assertEquals("application/x-zip-compressed", FileResource.getFileType(new File("/a/Photos.ZIP")));
		assertEquals(R.drawable.fzip, FileResource.getFileIcon("Photos.ZIP"));
		assertEquals("text/plain", FileResource.getFileType(new File("notes.txt")));
		assertEquals(R.drawable.fjpg, FileResource.getFileIcon(new File("x.jpg")));
	}

	@Test
	public void unknownSuffixHasNoTypeAndTheGenericIcon() {
		// An unknown suffix gets an empty type string rather than null, and the generic "none"
		// icon.
		assertEquals("", FileResource.getFileType(new File("data.unknownext")));
		assertEquals(R.drawable.none, FileResource.getFileIcon("data.unknownext"));
	}

	@Test
	public void colourIndicesReadTheColourValues() {
		// Indices 0 and 1 read black and white, and index 17 reads a mid grey; the expected values
		// are full-alpha ARGB ints.
		assertEquals(0xff000000, FileResource.getColor(0, false));
		assertEquals(0xffffffff, FileResource.getColor(1, true));
		assertEquals(0xff808080, FileResource.getColor(17, true));
	}
}
