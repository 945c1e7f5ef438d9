/*
 * Shows a message with OK and/or Cancel buttons and reports a press on either one to a single
 * listener. The constructor calls init, which inflates the layout, wires both buttons to onClick
 * and then removes buttons according to the type. The message is set afterwards with
 * setDialogMessage. Releasing the Back key takes the same path as a Cancel click, so the listener
 * sees every close request and must check the view's id to tell OK from Cancel. Neither path
 * dismisses the dialog, so closing is left to the listener.
 */
package zenlanor.huizhong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlanor.huizhong.FileBrowser.R;

public class DialogBoxDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Type codes for setDialogType: 0 keeps only OK, 1 keeps only Cancel, and 2 or any other value
	 * keeps both.
	 */
	public static final int ID_OK       = 0;
	public static final int ID_CANCEL   = 1;
	public static final int ID_OKCANCEL = 2;
	
    private static final boolean DBG = false;
    private static final String TAG = "DialogBoxDialog";
	private final OnDialogBoxDialogListener mCallback;
    
    private LinearLayout mLayout;
    private Button mOK;
    private Button mCancel;
    private TextView mMessage;
    
    public DialogBoxDialog(Context context, OnDialogBoxDialogListener callBack, int theme)
    {
        super(context,theme);
        setTitle(R.string.app_name);
        mCallback = callBack;
        init(ID_OKCANCEL);
    }
    
    public DialogBoxDialog(Context context, OnDialogBoxDialogListener callBack, int theme, int type, String strTitle)
    {
    	super(context,theme);
    	setTitle(strTitle);
    	mCallback = callBack;
    	init(type);
    }
    
    /**
     * Must run before any setter, because it inflates the layout and assigns the view fields that
     * the setters use.
     */
    public void init(int type)
    {
        setContentView(R.layout.dialog_dialogbox);
        mLayout = (LinearLayout)findViewById(R.id.LinearLayout03);
        mOK     = (Button)findViewById(R.id.ButtonOk);
        mCancel = (Button)findViewById(R.id.ButtonCancel);
        mMessage = (TextView)findViewById(R.id.tvMessage);
        
        mOK.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        
        setDialogType(type);
    }
    
    /**
     * Removal is one-way for this instance: passing ID_OKCANCEL later does not bring back a button
     * that was removed.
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
    
    public void setDialogMessage(String strMessage)
    {
    	mMessage.setText(strMessage);
    }
    
    public interface OnDialogBoxDialogListener
    {
    	void onClickOk(View view);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	// Back is treated as a Cancel click on key up; key down is only consumed.
    	if(KeyEvent.KEYCODE_BACK == event.getKeyCode())
    	{
    		switch(event.getAction())
    		{
    		case KeyEvent.ACTION_DOWN:
    			return true;
    		case KeyEvent.ACTION_UP:
    			// The listener receives the Cancel button view even when ID_OK has removed that
    			// button from the layout.
    			onClick(mCancel);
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
		case R.id.ButtonOk:
		case R.id.ButtonCancel:
			// Both buttons reach the same callback, so the listener tells them apart with
			// v.getId().
			mCallback.onClickOk(v);
			break;
		default:
			break;
		}
	}
}
