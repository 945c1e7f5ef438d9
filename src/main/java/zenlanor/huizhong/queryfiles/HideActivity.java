/*
 * Hosts one of two confirmation dialogs for a file search, chosen by extras on the launching
 * intent. When Query_To_Stop is true, it asks whether to stop the search; confirming stops
 * QueryFileService. Otherwise it reports a file count and offers to open QueryFileBrowserActivity,
 * where cancelling stops the service instead. Either choice dismisses the dialog and finishes the
 * activity, so the activity lives only as long as its dialog.
 */
package zenlanor.huizhong.queryfiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.dialog.DialogBoxDialog;

public class HideActivity extends Activity {
	/**
	 * Both dialogs are built in onCreate. Each listener below dismisses its own dialog through
	 * these fields at click time.
	 */
	private DialogBoxDialog mDlgStop = null;
	private DialogBoxDialog mDlgQuery = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hide_activity);
		
		//显示对话框
		mDlgStop = new DialogBoxDialog(this, mDlgStopListener, android.R.style.Theme_Dialog, DialogBoxDialog.ID_OKCANCEL, getString(R.string.search_stop_title));
		mDlgQuery = new DialogBoxDialog(this, mDlgQueryListener, android.R.style.Theme_Dialog, DialogBoxDialog.ID_OKCANCEL, getString(R.string.search_result_title));
		
		Intent intent = getIntent();
		if(intent != null) {
			// A missing extra yields 0 and a missing stop flag yields false, so a bare intent
			// shows the result dialog with a count of "0".
			final int totalFile = intent.getIntExtra("Query_Progress_File", 0);
			final boolean bStop = intent.getBooleanExtra("Query_To_Stop", false);
			
			if (bStop) {
				showDialogStop();
			} else {
				showDialogQuery(String.valueOf(totalFile));
			}
		}
	}
	
	private DialogBoxDialog.OnDialogBoxDialogListener mDlgStopListener = new DialogBoxDialog.OnDialogBoxDialogListener() {
		@Override
		public void onClickOk(View v) {
			// The listener receives whichever button was pressed. Any id other than ButtonCancel
			// counts as confirmation.
			if(v.getId() != R.id.ButtonCancel) {
				//关闭搜索服务
				QueryFileService.queryFileStopService(HideActivity.this);
			}

			mDlgStop.dismiss();
			finish();
		}		
	};
	
	private DialogBoxDialog.OnDialogBoxDialogListener mDlgQueryListener = new DialogBoxDialog.OnDialogBoxDialogListener() {
		@Override
		public void onClickOk(View v) {
			Context context = getApplicationContext();
			//打开一个搜索结果浏览界面
			if(v.getId() != R.id.ButtonCancel) {
				Intent i = new Intent(context, QueryFileBrowserActivity.class);
				// The intent is started from the application context rather than the activity, and
				// Android requires FLAG_ACTIVITY_NEW_TASK for that.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else {
				//关闭搜索服务
				QueryFileService.queryFileStopService(HideActivity.this);
			}

			mDlgQuery.dismiss();
			finish();
		}		
	};
	
	private void showDialogStop() {
		if(mDlgStop != null) {
			String format = getString(R.string.search_stop_content);
			// The message format's placeholder is filled with the localized Ok label, naming the
			// button the user should press to stop.
			String message = String.format(format, getString(R.string.Ok));
			mDlgStop.setDialogMessage(message);
			mDlgStop.show();
		}
	}
	
	private void showDialogQuery(String content) {
		if(mDlgQuery != null) {
			String format = getString(R.string.search_result_content);
			// The count arrives already as text. For example, a totalFile of 12 fills the format's
			// placeholder with "12".
			String message = String.format(format, content);
			mDlgQuery.setDialogMessage(message);
			mDlgQuery.show();
		}
	}
}
