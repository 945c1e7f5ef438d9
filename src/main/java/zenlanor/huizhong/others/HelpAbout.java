/*
 * Hub screen with seven rows that all share this activity as click and touch listener. onClick
 * dispatches by view id: history, help, about and partner go to FileBrowserUtils helpers, share
 * opens a message composer with prefilled text, and more products and rate open the store. Rate
 * tries the app's listing, then a store search, then shows a toast. onTouch highlights a row only
 * while it is pressed.
 */
package zenlanor.huizhong.others;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.FileBrowserConfig;

/**
 * 帮助和关于首页，用于连接其他设置页面
 */
public class HelpAbout extends Activity implements View.OnClickListener, View.OnTouchListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.file_help_about);
		
		View rowHistoryVersion = findViewById(R.id.rowHistoryVersion);
		View rowHelp = findViewById(R.id.rowHelp);
		View rowAbout = findViewById(R.id.rowAbout);
		View rowShare = findViewById(R.id.rowShare);
		View rowMoreProduct = findViewById(R.id.rowMoreProduct);
		View rowRate = findViewById(R.id.rowRate);		
		View rowPartner = findViewById(R.id.rowPartner);
		
		rowHistoryVersion.setOnClickListener(this);
		rowHelp.setOnClickListener(this);
		rowAbout.setOnClickListener(this);
		rowShare.setOnClickListener(this);
		rowMoreProduct.setOnClickListener(this);	
		rowRate.setOnClickListener(this);
		rowPartner.setOnClickListener(this);
		
		rowHistoryVersion.setOnTouchListener(this);
		rowHelp.setOnTouchListener(this);
		rowAbout.setOnTouchListener(this);
		rowShare.setOnTouchListener(this);
		rowMoreProduct.setOnTouchListener(this);
		rowRate.setOnTouchListener(this);
		rowPartner.setOnTouchListener(this);
	}

	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.rowHistoryVersion:	
			FileBrowserUtils.funcHistory(this);
			break;
		case R.id.rowHelp:	
			FileBrowserUtils.funcHelp(this);
			break;
		case R.id.rowAbout:	
			FileBrowserUtils.funcAbout(this);
			break;
		case R.id.rowShare:
			try
			{
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", getString(R.string.share_friends));
				// This type targets the messaging app; if none is present, the failure is ignored.
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
			}
			catch(ActivityNotFoundException e)
			{
				
			}
			break;
		case R.id.rowMoreProduct:
			try
			{
				Uri uri = Uri.parse("market://search?q=pub:sample_publisher");
				Intent moreProduct = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(moreProduct);
			}
			catch(ActivityNotFoundException e)
			{
				
			}
			break;
		case R.id.rowRate:
			try 
			{
				Uri uri = Uri.parse("market://details?id=zenlanor.huizhong.FileBrowser");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			catch (android.content.ActivityNotFoundException anfe)
			{
				// The store search is a second attempt; only if that also fails is the user told
				// the store is missing.
				try
				{
					Uri uri = Uri.parse("market://search?q=zenlanor.huizhong.FileBrowser");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
				catch (android.content.ActivityNotFoundException anfe2) 
				{
					Toast.makeText(this, getString(R.string.market_no_install),Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.rowPartner:
			FileBrowserUtils.funcPartner(this);
			break;
		}
		
		return;
	}

	public boolean onTouch(View v, MotionEvent event) 
	{	
		// The highlight colour comes from the configured item colour; any other action, including
		// move, up or cancel, clears it.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			v.setBackgroundResource(FileResource.getItemColor(FileBrowserConfig.getItemColor()));
		}
		else
		{
			v.setBackgroundDrawable(null);
		}
		
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}
}
