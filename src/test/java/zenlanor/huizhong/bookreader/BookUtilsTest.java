/*
 * Checks BookUtils.getCharsetName, which names UTF-8, UTF-16LE or UTF-16BE from the byte order
 * mark at the start of a file and GBK in every other case. The helper writes raw bytes to a
 * temporary file and returns the detected name.
 */
package zenlanor.huizhong.bookreader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BookUtilsTest {
	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();

	String charsetOf(int... bytes) throws Exception {
		File file = mDir.newFile();
		FileOutputStream out = new FileOutputStream(file);
		for (int b : bytes) {
			out.write(b);
		}
		out.close();
		return BookUtils.getCharsetName(file.getPath());
	}

	@Test
	public void theByteOrderMarkNamesTheCharsetElseGbk() throws Exception {
		assertEquals("UTF-8", charsetOf(0xef, 0xbb, 0xbf, 'a'));
		assertEquals("UTF-16LE", charsetOf(0xff, 0xfe, 'a', 0));
		assertEquals("UTF-16BE", charsetOf(0xfe, 0xff, 0, 'a'));
		assertEquals("GBK", charsetOf(0xc4, 0xe3, 0xba, 0xc3));
		// Two of the three UTF-8 mark bytes are not enough, so the file falls back to GBK.
		assertEquals("GBK", charsetOf(0xef, 0xbb));
		// A file that does not exist also gives GBK, not an exception.
		assertEquals("GBK", BookUtils.getCharsetName(mDir.getRoot() + "/missing.txt"));
	}
}
