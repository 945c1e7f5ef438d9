/*
 * Login form that checks an email-style user name and a minimum password length before passing the
 * press to a listener. The login and register buttons go through the same checks in onClick. On
 * failure, a long toast shows a string resource and the dialog stays open. On success, the
 * listener gets the pressed button and reads the fields through getUserName and getPassword. The
 * Back key closes the dialog without any callback.
 */
package zenlanor.huizhong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.R;

import java.util.regex.Pattern;

public class DialogLogin extends Dialog implements View.OnClickListener
{
	public static final int ID_OK         = 0;
	public static final int ID_CANCEL     = 1;
	public static final int ID_OKCANCEL   = 2;
	/**
	 * Minimum password length in characters: a 5-character password is rejected and a 6-character
	 * one passes.
	 */
	public static final int PASSWORD_LEN  = 6;
    private static final boolean DBG      = false;
    private static final String TAG       = "DialogBoxDialog";
	private final OnDialogBoxDialogListener mCallback;
    
    private LinearLayout mLayout = null;
    private EditText mUserName   = null;
    private EditText mPassword   = null;
    private Button mLogin        = null;
    private Button mRegister     = null;
    
    public DialogLogin(Context context, OnDialogBoxDialogListener callBack, int theme)
    {
        super(context,theme);
        setTitle(R.string.app_name);
        mCallback = callBack;
        init(ID_OKCANCEL);
    }
    
    public DialogLogin(Context context, OnDialogBoxDialogListener callBack, int theme, int type, String strTitle)
    {
    	super(context,theme);
    	setTitle(strTitle);
    	mCallback = callBack;
    	init(type);
    }
    
    public void init(int type)
    {
        setContentView(R.layout.dialog_login);
        mLayout = (LinearLayout)findViewById(R.id.LinearLayout03);
        mUserName    = (EditText)findViewById(R.id.etEmail);
        mPassword    = (EditText)findViewById(R.id.etPassword);
        mLogin       = (Button)findViewById(R.id.ButtonLogin);
        mRegister    = (Button)findViewById(R.id.ButtonRedister);
        
        mLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        
        setDialogType(type);
    }
    
    /**
     * Here ID_OK removes the register button and ID_CANCEL removes the login button, reusing the
     * OK/Cancel codes for these two buttons.
     */
    public void setDialogType(int type)
    {
    	switch (type)
    	{
    	case ID_OK:
    		mLayout.removeView(mRegister);
    		break;
    	case ID_CANCEL:
    		mLayout.removeView(mLogin);
    		break;
    	default:
    		break;
    	}
    }
    
    public void setDialogTitle(String strTitle)
    {
    	setTitle(strTitle);
    }

    public interface OnDialogBoxDialogListener
    {
    	void onClickOk(View view);
    }

    public String getUserName()
    {
    	return mUserName.getText().toString();
    }
    
    public String getPassword()
    {
    	return mPassword.getText().toString();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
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
		case R.id.ButtonLogin:
		case R.id.ButtonRedister:
			String email = getUserName();
			String passwd = getPassword();
			// The email is checked first, so an invalid email with a short password shows only the
			// user-name warning.
			if(!isValidEmail(email))
			{
				String warning = getContext().getString(R.string.server_username_error);
				Toast.makeText(getContext(), warning, Toast.LENGTH_LONG).show();
			}
			else if(passwd.length() < PASSWORD_LEN)
			{
				String warning = getContext().getString(R.string.server_password_error);
				Toast.makeText(getContext(), warning, Toast.LENGTH_LONG).show();
			}
			else
			{
				// The listener must tell login from register with v.getId(), and the dialog stays
				// open after the call.
				mCallback.onClickOk(v);
			}
			break;
		default:
			break;
		}
	}
	
	public boolean isValidEmail(String email)
	{
		String emailPattern = "[a-zA-Z0-9]([a-zA-Z0-9._-]{0,16}[a-zA-Z0-9])?@[a-zA-Z0-9]+([.-][a-zA-Z0-9]+)*\\.[a-zA-Z0-9]+";
		return Pattern.matches(emailPattern, email);
	}
}
