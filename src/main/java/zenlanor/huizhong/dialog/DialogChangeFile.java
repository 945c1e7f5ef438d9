/*
 * Rename prompt that shows a file's current name next to an editable copy. It passes the OK press
 * to a listener only when the new name is usable. setDialogFileName loads both fields, and the
 * listener reads them back with getOldName and getNewName. Cancel and the Back key close the
 * dialog without telling the listener. OK does not close it, so the listener decides when to
 * dismiss.
 */
package zenlanor.huizhong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import zenlanor.huizhong.FileBrowser.R;

public class DialogChangeFile extends Dialog implements View.OnClickListener
{
	/**
	 * Same type codes as the other dialogs: 0 keeps only OK, 1 keeps only Cancel, and any other
	 * value keeps both.
	 */
	public static final int ID_OK       = 0;
	public static final int ID_CANCEL   = 1;
	public static final int ID_OKCANCEL = 2;
	
    private static final boolean DBG = false;
    private static final String TAG = "DialogChangeFile";
	private final OnDialogBoxDialogListener mCallback;
    
    private LinearLayout mLayout;
    private EditText mOldName;
    private EditText mNewName;
    private Button mOK;
    private Button mCancel;
    
    public DialogChangeFile(Context context, OnDialogBoxDialogListener callBack, int theme)
    {
        super(context,theme);
        setTitle(R.string.app_name);
        mCallback = callBack;
        init(ID_OKCANCEL);
    }
    
    public DialogChangeFile(Context context, OnDialogBoxDialogListener callBack, int theme, int type, String strTitle)
    {
    	super(context,theme);
    	setTitle(strTitle);
    	mCallback = callBack;
    	init(type);
    }
    
    public void init(int type)
    {
        setContentView(R.layout.dialog_changefile);
        mLayout = (LinearLayout)findViewById(R.id.LinearLayout03);
        mOldName    = (EditText)findViewById(R.id.old_edit_filename);
        mNewName     = (EditText)findViewById(R.id.new_edit_filename);
        mOK     = (Button)findViewById(R.id.ok);
        mCancel = (Button)findViewById(R.id.cancel);
        
        mOK.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        
        setDialogType(type);
    }
    
    public void setDialogType(int type)
    {
    	switch (type)
    	{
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
    
    public void setDialogTitle(String strTitle)
    {
    	setTitle(strTitle);
    }
    
    /**
     * Both fields start out equal, so OK does nothing until the user edits the new name.
     */
    public void setDialogFileName(String filename)
    {
    	mOldName.setText(filename);
    	mNewName.setText(filename);
    	mNewName.setFocusable(true);
    }
    
    public String getOldName()
    {
    	return mOldName.getText().toString();
    }
    
    public String getNewName()
    {
    	return mNewName.getText().toString();
    }
    
    public interface OnDialogBoxDialogListener
    {
    	void onClickOk(View view);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	if(KeyEvent.KEYCODE_BACK == event.getKeyCode())
    	{
    		switch(event.getAction())
    		{
    		case KeyEvent.ACTION_DOWN:
    		// Back closes the dialog on the key-down event without waiting for the key-up, and the
    		// listener is not called.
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
    public void dismiss()
    {
    	super.dismiss();
    }

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.ok:
			String oldName = getOldName();
			String newName = getNewName();
			// A rejected press is ignored with no message. The check rejects a name that is
			// unchanged, empty or starts with a space. For example, renaming "a.txt" to " b.txt"
			// is rejected, but "b.txt " passes because only a leading space is checked.
			if(!oldName.equals(newName) && !newName.equals("") && !newName.startsWith(" "))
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
