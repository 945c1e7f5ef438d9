/*
 * Base activity layer for browser screens. It holds the row data types, a static sort for record
 * lists, back/forward folder history, and small helpers. The sort key and direction live in static
 * fields, so the comparator and every instance see the last values passed to sortCollection.
 */
package zenlanor.huizhong.FileBrowser;

import android.widget.ImageView;
import android.widget.TextView;

import zenlanor.huizhong.dialog.DialogOpenWarning;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class FileBrowserBase extends DialogOpenWarning implements FileBrowserUtils.Defs {
	private static final String TAG = "FileBrowserBase";
	private static final boolean DBG = false;
	
	/**
	 * Holds the views of one list row so they are looked up once.
	 */
	public static final class ViewHolders {
		public TextView line1;
		public TextView line2;
		public ImageView image;
	}
	
	/**
	 * One list entry. The sort compares line1 as the name and uses mFileType, mFileDate and
	 * mFileSize.
	 */
	public static class RecordItem {
		public String line1;
		public String line2;
		public int nResId;
		public int mFileType;
		public long mFileSize;
		public long mFileDate;
		public int mSubFiles;    // for folder only
		public int mSubFolder;   // for folder only
		public String mPermission;
	};
	
	private int mHistoryPos = -1;
	/**
	 * mHistoryPos indexes the current entry and is -1 while the history is empty.
	 */
	private Vector<String> mHistory = new Vector<String>();  // record visited folder name
	protected int mViewType;
	protected int mChangeSize;
	protected static int mSort;
	protected static boolean mAscending;
	protected int mFolderType;
	
	protected static final int SLEEP_TIME = 250;
	
	public FileBrowserBase() {
	}

	/**
	 * Stores the key and direction in the static fields, then sorts the list in place. Keys are 1
	 * for date, 2 for size and 3 for extension, and any value outside 0 to 3 falls back to name.
	 */
	static public void sortCollection(List<RecordItem> list,int sort,boolean ascending) {
		mAscending = ascending;
		mSort = sort;
		
		if(mSort < 0 || mSort > 3) {
			mSort = 0; // default, sort by name
		}
		
		Collections.sort(list, new Comparator() {
			public int compare(Object object1, Object object2) {
				RecordItem item1 = (RecordItem) object1;
				RecordItem item2 = (RecordItem) object2;
				int nFileType1 = item1.mFileType;
				int nFileType2 = item2.mFileType;
				int ret = 0;
				
				// Type order is returned before the direction flip, so a higher mFileType is
				// always listed first, even when descending.
				if (nFileType1 > nFileType2)
					return -1;
				else if (nFileType1 < nFileType2)
					return 1;
				else
					switch (mSort) {
					case 1: // by date
						if(item1.mFileDate < item2.mFileDate) ret = -1;
						else if(item1.mFileDate > item2.mFileDate) ret = 1;
						break;
					case 2: // by size
						if(item1.mFileSize < item2.mFileSize) ret = -1;
						else if(item1.mFileSize > item2.mFileSize) ret = 1;
						break;
					case 3: // by extension, files only
						// Only type 1 compares by extension, and other types compare by name. With
						// no dot, lastIndexOf gives -1 and the whole name is used, e.g. "a.TXT"
						// compares as "txt" and "README" as "readme".
						if(nFileType1 == 1) {
							String ext1 = item1.line1.substring(item1.line1.lastIndexOf(".")+1);
							String ext2 = item2.line1.substring(item2.line1.lastIndexOf(".")+1);
							ret = ext1.toLowerCase().compareTo(ext2.toLowerCase());
						} else {
							ret = item1.line1.toLowerCase().compareTo(item2.line1.toLowerCase());
						}
						break;
					default:
						ret = item1.line1.toLowerCase().compareTo(item2.line1.toLowerCase());
						break;
					}

				// The flip applies only to entries of equal type.
				if(!mAscending) ret = -ret;
				
				return ret;
			}
		});
	}
	
	/**
	 * Drops the forward entries past the position, as a new folder replaces them, then appends.
	 */
	protected void addHistory(String path) {
		// Example: history [A,B,C] at position 0 after going back twice. addHistory(D) leaves
		// [A,D] with position 1.
		mHistory.setSize(mHistoryPos + 1);
		mHistory.add(path);
		mHistoryPos++;
	}
	
	protected String backHistory() {
		String rtnHistory = "";
		
		// With fewer than two entries it returns "" and leaves the position unchanged. Otherwise
		// it steps back, clamped at 0, so going back at the first entry returns it again.
		if(mHistory.size() <= 1) {
			rtnHistory = "";
		} else {
			mHistoryPos--;
			if(mHistoryPos < 0) {
				mHistoryPos = 0;
			}
			
			rtnHistory = mHistory.get(mHistoryPos);
		}
		
		return rtnHistory;
	}
	
	protected String forwardHistory() {
		String rtnHistory = "";
		
		// Clamped to the last entry, so going forward at the end returns the current folder again.
		mHistoryPos++;
		if(mHistoryPos >= mHistory.size())
			mHistoryPos = mHistory.size()-1;
		
		rtnHistory = mHistory.get(mHistoryPos);
		return rtnHistory;
	}
	
	/**
	 * index selects a package name from the list_recommend_package array.
	 */
	protected void showRecommend(int index) {
		String[] packagestring = getResources().getStringArray(R.array.list_recommend_package);
	    FileBrowserUtils.openORinstallBackup(this,packagestring[index]);
	}
	
	/**
	 * Blocks the calling thread for 250 ms, and an interruption is ignored.
	 */
	protected void SleepThread() {
		try {
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e) {
		}
	}
}
