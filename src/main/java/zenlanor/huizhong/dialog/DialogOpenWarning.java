/*
 * Opens a file in an external viewer chosen by its MIME type, and shows a warning naming the file
 * when nothing can open it. openFiles stores the file name in mSelectFileName before any launch
 * attempt, because the dialog callbacks build their title and message from that field. If the
 * first type lookup returns an empty type, FileBrowserUtils.RunApk is tried instead. If starting
 * the VIEW activity throws, getFileTypeAgain supplies a second type for one more attempt.
 */
package zenlanor.huizhong.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;

import java.io.File;

public class DialogOpenWarning extends ListActivity
{
	public static final int WARNING_OPEN = 5;
	public static final int RECOMMEND = 6;
	/**
	 * Shared with onCreateDialog and onPrepareDialog, so it must be set before
	 * showDialog(WARNING_OPEN) is called.
	 */
	public String mSelectFileName = null;
	
	/*打开文件*/
	public void openFiles( File file )
	{
		String sFilePath = "file://" + file.getAbsolutePath();
		String sType = FileResource.getFileType(file);
		
		mSelectFileName = file.getName();
		if( sType == "" )
		{
			if(!FileBrowserUtils.RunApk(this,file))
			{
				// The warning appears only when RunApk returns false.
				showDialog( WARNING_OPEN );
			}
		}
		else
		{
			try
			{
				Intent intent = new Intent("android.intent.action.VIEW");
				Uri uri = Uri.parse(sFilePath);
				intent.setDataAndType(uri,sType);
				startActivity(intent);
			}
			catch(Exception ex)
			{
				// startActivity throws when no activity handles the intent, so a second type
				// lookup is tried before the warning is shown.
				ex.printStackTrace();
				sType = FileResource.getFileTypeAgain(file);
				if( sType == "" )
				{
					showDialog( WARNING_OPEN );
				}
				else
				{
					try
					{
						Intent intent = new Intent("android.intent.action.VIEW");
						Uri uri = Uri.parse(sFilePath);
						intent.setDataAndType(uri,sType);
						startActivity(intent);
					}
					catch(Exception exx)
					{
						exx.printStackTrace();
						showDialog( WARNING_OPEN );
					}
				}
			}
		}
	}
	
	/**
	 * The managed-dialog mechanism builds the warning once per id, and its OK button only closes
	 * it.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg = null;
		
		switch(id)
		{
		case WARNING_OPEN:
			String format = getString(R.string.information_content);
			String sMessage = String.format(format, mSelectFileName);
			dlg = new AlertDialog.Builder(this)
								 .setIcon(R.drawable.alert_dialog_icon)
								 .setTitle(mSelectFileName)
								 .setMessage(sMessage)
								 .setPositiveButton(R.string.Ok,
										 			new DialogInterface.OnClickListener(){
										        		@Override
										        		public void onClick(DialogInterface dialog, int whichButton)
										        		{
										        		}
								 					}).create();
			break;
		default:
			break;
		}
		
		return dlg;
	}
	
	/**
	 * Runs on every show, so a reused dialog shows the current file name rather than the one from
	 * when it was first created.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		switch(id)
		{
		case WARNING_OPEN:
			String format = getString(R.string.information_content);
			String sMessage = String.format(format, mSelectFileName);
			AlertDialog  alertDialog = (AlertDialog) dialog;
			alertDialog.setTitle(mSelectFileName);
			alertDialog.setMessage(sMessage);
			break;
		default:
			break;
		}
	}
}
