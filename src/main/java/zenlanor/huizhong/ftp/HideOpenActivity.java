/*
 * Shows one dialog asking whether to open an FTP transfer's output path in FileBrowser. Confirming
 * stores the path in FileBrowserConfig and launches FileBrowser with ACTION_MAIN. Either answer
 * dismisses the dialog and finishes the activity.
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

public class HideOpenActivity extends Activity {

    private DialogBoxDialog mDlgOpen = null;
    private String mOpenPath = null;

    private DialogBoxDialog.OnDialogBoxDialogListener mDlgOpenListener = new DialogBoxDialog.OnDialogBoxDialogListener() {
        @Override
        public void onClickOk(View v) {
            // Every button except ButtonCancel counts as confirmation. mOpenPath is null if the
            // intent lacked "ftp.file_outPath".
            if (v.getId() != R.id.ButtonCancel) {
                FileBrowserConfig.setFilePath(mOpenPath);
                Intent intent = new Intent(HideOpenActivity.this, FileBrowser.class);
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

        mDlgOpen = new DialogBoxDialog(this, mDlgOpenListener,
                                       android.R.style.Theme_Dialog, DialogBoxDialog.ID_OKCANCEL,
                                       getString(R.string.open_path_title));

        Intent intent = getIntent();
        if (intent != null) {
            @SuppressWarnings("unused")
            int totalFile = intent.getIntExtra("ftp.total_progress", 0);
            mOpenPath = intent.getStringExtra("ftp.file_outPath");
            // With a null intent, no dialog appears and the activity stays open on its empty
            // layout.
            showDialogQuery(getString(R.string.Ok));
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
