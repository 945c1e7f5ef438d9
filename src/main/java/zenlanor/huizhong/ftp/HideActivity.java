/*
 * Acts as a dialog-only screen for the FTP client. Depending on the "ftp.to.stop" extra, it either
 * asks whether to stop the running FTP operation or asks whether to open the transfer's output
 * path in FileBrowser. Both listeners dismiss their dialog and call finish, so the activity lasts
 * only as long as one answer.
 */
package zenlanor.huizhong.ftp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import zenlanor.huizhong.FileBrowser.FileBrowser;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.dialog.DialogBoxDialog;

public class HideActivity extends Activity {

    private DialogBoxDialog mDlgStop = null;
    private DialogBoxDialog mDlgOpen = null;
    private String mOpenPath = null;

    /**
     * Any button other than ButtonCancel runs FtpClientService.stopFtpOperator on a new thread.
     * The activity finishes right away either way, so the stop call may still be running after
     * this screen is gone.
     */
    private DialogBoxDialog.OnDialogBoxDialogListener mDlgStopListener = new DialogBoxDialog.OnDialogBoxDialogListener() {
        @Override
        public void onClickOk(View v) {
            if (v.getId() != R.id.ButtonCancel) {
                new Thread(
                    new Runnable() {
                        public void run() {
                            FtpClientService.stopFtpOperator(HideActivity.this);
                        }
                    }
                ).start();
            }
            mDlgStop.dismiss();
            finish();
        }
    };

    private DialogBoxDialog.OnDialogBoxDialogListener mDlgQueryListener = new DialogBoxDialog.OnDialogBoxDialogListener() {
        @Override
        public void onClickOk(View v) {
            if (v.getId() != R.id.ButtonCancel) {
                // The path is stored in FileBrowserConfig before FileBrowser starts. It is null if
                // the intent did not carry "ftp.file_outPath".
                FileBrowserConfig.setFilePath(mOpenPath);
                Intent intent = new Intent(HideActivity.this, FileBrowser.class);
                intent.setAction(Intent.ACTION_MAIN);

                startActivity(intent);
            }
            mDlgOpen.dismiss();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hide_activity);

        mDlgStop = new DialogBoxDialog(this, mDlgStopListener,
                                       android.R.style.Theme_Dialog, DialogBoxDialog.ID_OKCANCEL,
                                       getString(R.string.stop_title));

        mDlgOpen = new DialogBoxDialog(this, mDlgQueryListener,
                                       android.R.style.Theme_Dialog, DialogBoxDialog.ID_OKCANCEL,
                                       getString(R.string.open_path_title));

        Intent intent = getIntent();
        // With a null intent, neither dialog is shown and the activity stays on its empty layout.
        if (intent != null) {
            // Missing extras default to a count of 0 and no stop, so they lead to the open dialog.
            // Example: ftp.total_progress=5 with no stop flag shows the open dialog with "5"
            // formatted into its message.
            int totalFile = intent.getIntExtra("ftp.total_progress", 0);
            boolean bStop = intent.getBooleanExtra("ftp.to.stop", false);

            if (bStop == true) {
                showDialogStop();
            } else {
                mOpenPath = intent.getStringExtra("ftp.file_outPath");
                showDialogQuery(String.valueOf(totalFile));
            }
        }
    }

    private void showDialogStop() {
        if (mDlgStop != null) {
            String format = getString(R.string.ftp_stop_content);
            // The stop message is filled with the OK button's label, not with any transfer data.
            String message = String.format(format, getString(R.string.Ok));

            mDlgStop.setDialogMessage(message);
            mDlgStop.show();
        }
    }

    private void showDialogQuery(String content) {
        if (mDlgOpen != null) {
            String format = getString(R.string.open_path_content);
            String message = String.format(format, content);

            mDlgOpen.setDialogMessage(message);
            mDlgOpen.show();
        }
    }
}
