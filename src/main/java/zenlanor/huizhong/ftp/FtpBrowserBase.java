/*
 * Sorts FTP listings in place. sortCollection stores the criterion and direction in static fields,
 * and its comparator reads them on every comparison. Entries of different types are ordered by
 * type alone, higher getType value first, so direction only reverses order within one type. Within
 * a type, size, extension or name decides.
 */
package zenlanor.huizhong.ftp;

import android.app.ListActivity;

import com.net.ftp.FtpEntry;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FtpBrowserBase extends ListActivity implements FileBrowserUtils.Defs
{
    protected static int                 mSort;       // index of the sort type: 2-by size; 3-by extension; others by name

    protected static boolean             mAscending;  // direction of the sort,[true-DownToUp; false-UpToDown]

    public static void sortCollection(List<FtpEntry> c, int sort, boolean ascending)
    {
        mAscending = ascending;
        mSort = sort;

        // Any index outside 0..3 falls back to name order.
        if (mSort < 0 || mSort > 3) mSort = 0;

        Collections.sort(c, new Comparator()
        {
            public int compare(Object object1, Object object2)
            {
                FtpEntry entry1, entry2;
                entry1 = (FtpEntry) object1;
                entry2 = (FtpEntry) object2;

                int nFileType1, nFileType2;
                int ret = 0;
                // Type numbers are compared before any other key; example: type 2 against type 1
                // gives -1, putting the type 2 entry first.
                nFileType1 = entry1.getType();
                nFileType2 = entry2.getType();

                // first,Folder is less than File
                if (nFileType1 > nFileType2) ret = -1;
                else if (nFileType1 == nFileType2)
                {
                    // next,then judge sort
                    switch (mSort)
                    {
                    // Equal lengths leave ret at 0.
                    case 2:
                    {
                        // sort by file size
                        if (entry1.getLength() < entry2.getLength()) ret = -1;
                        else if (entry1.getLength() > entry2.getLength()) ret = 1;

                        break;
                    }
                    // Only type 1 entries compare by extension; other types drop into the default
                    // name comparison.
                    case 3:
                    {
                        // files by extension, folders fall through to name
                        if (nFileType1 == 1)
                        {
                        	String ext1, ext2;
                        	// Takes the text after the last dot, or the whole name when there is
                        	// none, since lastIndexOf returns -1. Example: "a.TXT" and "b.doc"
                        	// compare "txt" with "doc", placing the doc file first.
                        	ext1 = entry1.getName().substring(entry1.getName().lastIndexOf(".") + 1);
                        	ext2 = entry2.getName().substring(entry2.getName().lastIndexOf(".") + 1);
                            ret = ext1.toLowerCase().compareTo(ext2.toLowerCase());
                            break;
                        }
                    }
                    default:
                    {
                        // sort by file name
                        ret = entry1.getName().toLowerCase().compareTo(entry2.getName().toLowerCase());
                    }
                    }

                    // Negation happens inside the same-type branch, so descending order never
                    // moves entries across types.
                    if (mAscending == false)
                        ret = -ret;
                }
                else
                    ret = 1;

                return ret;
            }
        });
    }
}
