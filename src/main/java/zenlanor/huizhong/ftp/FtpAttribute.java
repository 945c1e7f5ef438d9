/*
 * Fills a file attributes screen from the extras of the starting intent, using the FILE_ constants
 * as keys. Missing strings leave their view as laid out, and missing numbers read as zero. A
 * FILE_TYPE of 2 turns the size row into a folder label and removes the type row; any other type
 * shows the formatted size and the name's extension.
 */
package zenlanor.huizhong.ftp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.R;

public class FtpAttribute extends Activity
{
	private TextView mFilePos;

	public static final String FILE_RESID = "FILE_RESID";

	public static final String FILE_NAME = "FILE_NAME";

	public static final String FILE_PATH = "FILE_PATH";

	public static final String FILE_TYPE = "FILE_TYPE";

	public static final String FILE_SIZE = "FILE_SIZE";

	public static final String FILE_HIDE = "FILE_HIDE";

	public static final String FILE_DATE = "FILE_DATE";

	public static final String FILE_PERM = "FILE_PERM";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftp_attribute);

		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				// getInt yields 0 when the key is absent, so the icon is set only for a positive
				// resource id.
				int nResId = bundle.getInt(FILE_RESID);
				if (nResId > 0)
				{
					((ImageView) findViewById(R.id.app_icon))
							.setBackgroundResource(nResId);
				}

				String name = bundle.getString(FILE_NAME);
				if (name != null)
				{
					((TextView) findViewById(R.id.edit_filename)).setText(name);
				}

				String temp = bundle.getString(FILE_PATH);
				if (temp != null)
				{
					((TextView) findViewById(R.id.text_position)).setText(temp);
				}

				int nType = bundle.getInt(FILE_TYPE);
				long nSize = bundle.getLong(FILE_SIZE);

				// type 2 is a folder
				if (nType != 2)
				{
					((TextView) findViewById(R.id.file_size)).setText(FileBrowserUtils
							.funcGetFileSize(nSize));

					// Example: "report.tar.gz" shows "(.gz)"; a name with no dot leaves the type
					// text as laid out.
					int pos = name.lastIndexOf(".");
					if (pos != -1)
					{
						((TextView) findViewById(R.id.file_type)).setText("("
								+ name.substring(pos) + ")");
					}
				}
				else
				{
					((TextView) findViewById(R.id.file_size1)).setText(getText(R.string.file_type));
					((TextView) findViewById(R.id.file_size)).setText(getText(R.string.folder));
					// The type row is detached from its parent so folders show no extension line.
					LinearLayout layout = (LinearLayout) findViewById(R.id.id_fileattribute);
					LinearLayout type = (LinearLayout) findViewById(R.id.id_layout_type);
	            	layout.removeView(type);
				}

				int nHide = bundle.getInt(FILE_HIDE);
				// A value of 1 shows the No string; any other value, including a missing key,
				// shows Yes.
				if (nHide == 1)
				{
					((TextView) findViewById(R.id.file_hide)).setText(getText(R.string.No));
				}
				else
				{
					((TextView) findViewById(R.id.file_hide)).setText(getText(R.string.Yes));
				}

				// The one date string fills both the update and the access time fields.
				temp = bundle.getString(FILE_DATE);
				if (temp != null)
				{
					((TextView) findViewById(R.id.file_updatetime)).setText(temp);
					((TextView) findViewById(R.id.file_accesstime)).setText(temp);
				}

				temp = bundle.getString(FILE_PERM);
				if (temp != null)
				{
					// Example: "rwxr-x---" gives owner "rwx", group "r-x", other "---". A string
					// of 4 to 6 characters shows only the owner, and one of 3 or fewer shows none
					// of the three.
					if (temp.length() > 3)
					{
						String owner = temp.substring(0, 3);
						if (owner != null)
						{
							((TextView) findViewById(R.id.file_permission_owner)).
								setText(owner);
						}
					}

					String group, other;
					if (temp.length() > 6)
					{
						group = temp.substring(3, 6);
						if (group != null)
						{
							((TextView) findViewById(R.id.file_permission_group)).
								setText(group);
						}
					}

					if (temp.length() > 6)
					{
						other = temp.substring(6);
						if (other != null)
						{
							((TextView) findViewById(R.id.file_permission_other)).
							setText(other);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
