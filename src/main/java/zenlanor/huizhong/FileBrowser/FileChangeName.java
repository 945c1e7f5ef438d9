/*
 * Rename dialog that shows the current name both as read-only text and as a prefilled editable
 * field. OK renames through FileOperator.changeFileFolder and closes only when that returns true,
 * and Cancel closes at once.
 */
package zenlanor.huizhong.FileBrowser;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FileChangeName extends Activity {
	private TextView mOldName;
	private EditText mNewName;
	private Button mButton;
	String mFilePath = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Log.i("FileBrowser", "ChangeFileName::onCreate()");
		
		setContentView(R.layout.file_changename);
		getWindow().setTitle(getString(R.string.change_filename));
		// Sizes the dialog window to full width and content height.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mOldName = (TextView)findViewById(R.id.old_edit_filename);
		mNewName = (EditText)findViewById(R.id.new_edit_filename);
    	
    	mButton = (Button)findViewById(R.id.ok);
    	mButton.setOnClickListener(mButtonClicked);
    	((Button)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    	
        Bundle b = getIntent().getExtras();
        mFilePath = b.getString("FilePath");
        String sFileName = b.getString("FileName");
        // The first slash is stripped, so both fields show the bare name.
        String sTempName = sFileName.replaceFirst("/", "");
        mOldName.setText(sTempName);
        mNewName.setText(sTempName);
	}

	private View.OnClickListener mButtonClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// On failure the dialog stays open so the name can be edited and retried.
			if(funcChangeFile()) {
				finish();
			}
		}
	};
    
	public boolean funcChangeFile() {
		String sOldName = mOldName.getText().toString();
		String sNewName = mNewName.getText().toString();
		// An unchanged name counts as success without touching the file system.
		if(sOldName.equals(sNewName)) return true;
		
		// Both old and new paths are built as folder + "/" + name.
		return FileOperator.changeFileFolder(mFilePath+"/"+sOldName, mFilePath+"/"+sNewName);
	}
}
