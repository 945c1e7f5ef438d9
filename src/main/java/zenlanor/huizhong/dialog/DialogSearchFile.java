/*
 * Search prompt that shows a starting directory and takes a search key. It passes the OK press to
 * a listener only when the key contains more than spaces. setDialogDirectory fills the directory
 * field, clears the key and focuses it, so it can be called before each show of a reused dialog.
 * The listener then reads getDirectory and getSearchKey. Cancel and Back dismiss without a
 * callback, while OK leaves closing to the listener.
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

public class DialogSearchFile extends Dialog implements View.OnClickListener
{
	/**
	 * Type codes: 0 keeps only OK, 1 keeps only Cancel, and any other value keeps both.
	 */
	public static final int ID_OK       = 0;
	public static final int ID_CANCEL   = 1;
	public static final int ID_OKCANCEL = 2;
	
    private static final boolean DBG = false;
    private static final String TAG = "DialogSearchFile";
	private final OnDialogBoxDialogListener mCallback;
    
    private LinearLayout mLayout;
    private EditText mDirectory;
    private EditText mSearchKey;
    private Button mOK;
    private Button mCancel;
    
    public DialogSearchFile(Context context, OnDialogBoxDialogListener callBack, int theme)
    {
        super(context,theme);
        setTitle(R.string.app_name);
        mCallback = callBack;
        init(ID_OKCANCEL);
    }
    
    public DialogSearchFile(Context context, OnDialogBoxDialogListener callBack, int theme, int type, String strTitle)
    {
    	super(context,theme);
    	setTitle(strTitle);
    	mCallback = callBack;
    	init(type);
    }
    
    public void init(int type)
    {
        setContentView(R.layout.dialog_searchfile);
        mLayout = (LinearLayout)findViewById(R.id.LinearLayout03);
        mDirectory    = (EditText)findViewById(R.id.et_search_directory);
        mSearchKey     = (EditText)findViewById(R.id.et_search_key);
        mOK     = (Button)findViewById(R.id.ok);
        mCancel = (Button)findViewById(R.id.cancel);
        
        mOK.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        
        setDialogType(type);
    }
    
    /**
     * Removing a button is one-way for this instance.
     */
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
     * getDirectory reads the field again at click time, rather than returning this argument.
     */
    public void setDialogDirectory(String filename)
    {
    	mDirectory.setText(filename);
    	mSearchKey.setText("");
    	mSearchKey.requestFocus();
    }
    
    public String getDirectory()
    {
    	return mDirectory.getText().toString();
    }
    
    public String getSearchKey()
    {
    	return mSearchKey.getText().toString();
    }
    
    public interface OnDialogBoxDialogListener
    {
    	void onClickOk(View view);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	// Back closes the dialog on the key-down event already, and the listener is not called.
    	if(KeyEvent.KEYCODE_BACK == event.getKeyCode())
    	{
    		switch(event.getAction())
    		{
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
			String key = getSearchKey();
			// A key made only of whitespace, such as "   ", is ignored and the dialog stays open.
			if(!key.trim().equals(""))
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
