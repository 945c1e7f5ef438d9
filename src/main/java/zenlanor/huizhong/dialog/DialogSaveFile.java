/*
 * Save prompt that collects a file name, a save type from a spinner and a quality level from a
 * bar. It passes the OK press to a listener when the name is not blank. init inflates the layout,
 * fills the spinner from a string-array resource and, if the bar is a SeekBar, attaches
 * mSeekListener so the quality label follows dragging. Callers load values with setDialogFileName
 * and setQuality, and the listener reads them back with getNewName, getSaveType and getQuality.
 * Cancel and Back dismiss without telling the listener, while OK leaves dismissal to the listener.
 */
package zenlanor.huizhong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import zenlanor.huizhong.FileBrowser.R;

public class DialogSaveFile extends Dialog implements View.OnClickListener
{
	public static final int ID_OK = 0;
	public static final int ID_CANCEL = 1;
	public static final int ID_OKCANCEL = 2;

	private static final boolean DBG = true;
	private static final String TAG = "DialogSaveFile";
	private final OnDialogSaveFileListener mCallback;

	private ArrayAdapter<CharSequence> mAdapter = null;
	private LinearLayout mLayout = null;
	private ProgressBar mProgressBar = null;
	private Spinner mSaveType = null;
	private TextView mTvQuality = null;
	private EditText mNewName = null;
	private Button mCancel = null;
	private Button mOK = null;

	/**
	 * Label prefix loaded in init. For a progress of 80, the label reads this prefix followed by "
	 * 80".
	 */
	private String mQuality = null;
	/**
	 * Keeps the quality label in step with the bar: it updates live while the user drags and
	 * refreshes from the bar's final value on release.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = mProgressBar.getProgress();
			if (mQuality != null)
				mTvQuality.setText(mQuality.concat(" ").concat(String.valueOf(progress)));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(
				SeekBar seekBar, int progress, boolean fromUser) {
			// Changes made from code are skipped here, because setQuality writes the label itself.
			if (fromUser && mQuality != null) {
				mTvQuality.setText(mQuality.concat(" ").concat(String.valueOf(progress)));
			}
		}
	};

	public DialogSaveFile(Context context, OnDialogSaveFileListener callBack, int theme) {
		super(context, theme);
		setTitle(R.string.app_name);
		mCallback = callBack;
		init(ID_OKCANCEL);
	}

	public DialogSaveFile(Context context, OnDialogSaveFileListener callBack, int theme,
			int type, String strTitle) {
		super(context, theme);
		setTitle(strTitle);
		mCallback = callBack;
		init(type);
	}

	public void init(int type) {
		setContentView(R.layout.dialog_savefile);
		mLayout = (LinearLayout) findViewById(R.id.LinearLayout04);
		mProgressBar = (ProgressBar) findViewById(R.id.pbProgressBar);
		mSaveType = (Spinner)findViewById(R.id.spSaveFileType);
		mTvQuality = (TextView) findViewById(R.id.tvSaveQuality);
		mNewName = (EditText) findViewById(R.id.new_edit_filename);
		mOK = (Button) findViewById(R.id.ok);
		mCancel = (Button) findViewById(R.id.cancel);

		mQuality = getContext().getString(R.string.save_file_quality);

		mAdapter = ArrayAdapter.createFromResource(
				getContext(),
				R.array.save_image_type, 
				android.R.layout.simple_spinner_item);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSaveType.setAdapter(mAdapter);
		// No selection listener is set, so the choice is read only through getSaveType.
		mSaveType.setOnItemSelectedListener(null);

		// The view is looked up as a ProgressBar, so the label updates live only when it is
		// actually a SeekBar.
		if(mProgressBar instanceof SeekBar){
			SeekBar seeker = (SeekBar) mProgressBar;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}

		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		setDialogType(type);
	}

	public void setDialogType(int type) {
		switch (type) {
		case ID_OK:
			mLayout.removeView(mCancel);
			break;
		case ID_CANCEL:
			mLayout.removeView(mOK);
			break;
		default:
			break;
		}
	}

	public void setDialogTitle(String strTitle) {
		setTitle(strTitle);
	}

	/**
	 * Passing null leaves the field unchanged. The cursor moves to the end of the text, so
	 * "photo.jpg" puts it at 9, and an empty name skips the selection step.
	 */
	public void setDialogFileName(String filename) {
		if(filename != null){
			mNewName.setText(filename);
			if(filename.length() >= 1)
				mNewName.setSelection(mNewName.length());
			mNewName.setFocusable(true);
		}

	}

	public void setQuality(int value){
		mProgressBar.setProgress(value);
		if(mQuality != null)
			mTvQuality.setText(mQuality.concat(" ").concat(String.valueOf(value)));
	}

	public String getNewName() {
		return mNewName.getText().toString();
	}

	/**
	 * Returns the zero-based position of the chosen entry in the save_image_type array.
	 */
	public int getSaveType() {
		return mSaveType.getSelectedItemPosition();
	}

	public int getQuality() {
		return mProgressBar.getProgress();
	}

	public interface OnDialogSaveFileListener {
		void onClickOk(View view);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
			case KeyEvent.ACTION_UP:
				dismiss();
				return true;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			String newName = getNewName();
			// Trimming means a name made only of spaces is ignored, so the callback never receives
			// a blank name.
			if(!newName.trim().equals(""))
				mCallback.onClickOk(v);
			break;
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
