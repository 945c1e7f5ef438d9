/*
 * Lets the user type a phone number and a message and send it as a text message. The Ok button
 * starts disabled, and after every edit of either field an identical watcher enables it only when
 * both fields hold non-blank text. onClick repeats that check, then sends one message through the
 * default SmsManager, showing a toast when the arguments are rejected and doing nothing when
 * sending is not permitted.
 */
package zenlanor.huizhong.others;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.R;

/**
 * 分享给朋友，用于邀请朋友使用本软件
 */
public class FriendShare extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.file_friendshare);

		((Button)findViewById(R.id.Ok)).setEnabled(false);
		((Button)findViewById(R.id.Ok)).setOnClickListener(this);
		
		((EditText)findViewById(R.id.etCantact)).addTextChangedListener(new TextWatcher() 
		{		
			public void afterTextChanged(Editable s) 
			{		
			}		
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{	
			}	
			// Both fields are read, since an edit in either one can enable or disable the button.
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{	
				String address = ((EditText)findViewById(R.id.etCantact)).getText().toString();
				String message = ((EditText)findViewById(R.id.etContent)).getText().toString();
		
				if(null != address && !address.trim().equals("") && null != message && !message.trim().equals(""))
			  		((Button)findViewById(R.id.Ok)).setEnabled(true);
				else
					((Button)findViewById(R.id.Ok)).setEnabled(false);
			}			
		});
		
		((EditText)findViewById(R.id.etContent)).addTextChangedListener(new TextWatcher() 
		{		
			public void afterTextChanged(Editable s) 
			{		
			}		
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{	
			}	
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{	
				String address = ((EditText)findViewById(R.id.etCantact)).getText().toString();
				String message = ((EditText)findViewById(R.id.etContent)).getText().toString();
		
				if(null != address && !address.trim().equals("") && null != message && !message.trim().equals(""))
			  		((Button)findViewById(R.id.Ok)).setEnabled(true);
				else
					((Button)findViewById(R.id.Ok)).setEnabled(false);
			}			
		});
	}

	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.Ok:
			{				
				String address = ((EditText)findViewById(R.id.etCantact)).getText().toString();
				String message = ((EditText)findViewById(R.id.etContent)).getText().toString();
				// Checked again so a blank field still gets a message rather than a send attempt.
				if(null == address || address.trim().equals("") || null == message || message.trim().equals(""))
				{
					Toast.makeText(this,getString(R.string.send_sms_emply), Toast.LENGTH_LONG).show();
					break;
				}
				
				try
				{
			            SmsManager smsManager = SmsManager.getDefault();
			            // No sent or delivery intents are passed, so the result of the send is
			            // never reported back.
			            smsManager.sendTextMessage(address, null, message, null, null);
				}
				catch(IllegalArgumentException e)
				{
					// Thrown by SmsManager for invalid arguments such as an empty number or
					// message.
					Toast.makeText(this, getString(R.string.send_sms_failed), Toast.LENGTH_LONG).show();
				}
				catch(SecurityException e)
				{
					//用户拒绝发送短息
				}
			}
		}
		
		return;
	}
}
