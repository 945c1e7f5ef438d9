/*
 * A plain JUnit check of FileBrowserBase.sortCollection with no Android runtime. Five rows are
 * built: an up row of type 3, a folder of type 2 and three files of type 1. They are sorted with
 * each sort code and direction, and the result is compared as a space-joined list of names.
 */
package zenlanor.huizhong.FileBrowser;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FileBrowserBaseTest {
	private static FileBrowserBase.RecordItem item(String name, int type, long date, long size) {
		FileBrowserBase.RecordItem item = new FileBrowserBase.RecordItem();
		item.line1 = name;
		item.mFileType = type;
		item.mFileDate = date;
		item.mFileSize = size;
		return item;
	}

	/**
	 * Each file differs in name case, date, size and extension, so every sort code gives a
	 * different order.
	 */
	private static String sorted(int sort, boolean ascending) {
		List<FileBrowserBase.RecordItem> list = new ArrayList<FileBrowserBase.RecordItem>();
		list.add(item("b.txt", 1, 300, 10));
		list.add(item("Zoo", 2, 100, 0));
		list.add(item("a.png", 1, 200, 30));
		list.add(item("C.mp3", 1, 100, 20));
		list.add(item("Up one level", 3, 0, 0));
		FileBrowserBase.sortCollection(list, sort, ascending);
		StringBuilder names = new StringBuilder();
		for (FileBrowserBase.RecordItem item : list) {
			names.append(item.line1).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void upRowAndFoldersStayFirstWhileFilesFollowTheChosenOrder() {
		// Code 0 sorts by name, ignoring case: a, b, C. The up row and the folder come first under
		// every code and direction.
		assertEquals("Up one level Zoo a.png b.txt C.mp3", sorted(0, true));
		// Code 1 sorts by date: 100, 200, 300.
		assertEquals("Up one level Zoo C.mp3 a.png b.txt", sorted(1, true));
		// Code 2 descending sorts by size: 30, 20, 10.
		assertEquals("Up one level Zoo a.png C.mp3 b.txt", sorted(2, false));
		// Code 3 sorts by extension: mp3, png, txt, reversed when descending.
		assertEquals("Up one level Zoo C.mp3 a.png b.txt", sorted(3, true));
		assertEquals("Up one level Zoo b.txt a.png C.mp3", sorted(3, false));
	}
}
