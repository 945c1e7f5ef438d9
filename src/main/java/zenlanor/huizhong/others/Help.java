/*
 * Shows the help screen and adds two menu items: one opens the online help page in a browser, the
 * other opens the app's store listing, with a toast when no store app handles it.
 */
package zenlanor.huizhong.others;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.R;

/**
 * 帮助主界面，用于提供在线帮助及连接android market URI
 */
public class Help extends Activity
{
	/**
	 * Menu ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	public static final int MENU_HELP = 2;
	public static final int MENU_RATE = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.file_help_center);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_HELP, 0, R.string.menu_online_help)
			.setIcon(android.R.drawable.ic_menu_help);
		
		menu.add(0, MENU_RATE, 0, R.string.menu_rate)
			.setIcon(android.R.drawable.ic_menu_edit);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean bRet = super.onOptionsItemSelected(item);

		switch (item.getItemId())
		{
			case MENU_HELP: 
				onlineHelp();
				break;
				
			case MENU_RATE: 
				Uri uri = Uri.parse("market://details?id=zenlanor.huizhong.FileBrowser");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(this, getString(R.string.market_no_install), Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
		}

		return bRet;
	}

	
	/**
	 * 进入在线帮助页面
	 */
	private void onlineHelp()
	{
		// Only this page opens in a browser; the other help content is in the layout set in
		// onCreate.
		Uri uri = Uri.parse("http://blog.example/help-page");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);	
	}
}
