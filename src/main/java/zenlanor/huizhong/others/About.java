package zenlanor.huizhong.others;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.R;

/**
 * 关于界面，用以介绍笔者联系方式
 */
public class About extends Activity 
{
	/**
	 * Menu id for the rate item, matched in onOptionsItemSelected.
	 */
	public static final int MENU_RATE = Menu.FIRST + 1;
	
	/**
	 * Extra keys callers set to choose the shown logo resource and the name text.
	 */
	public static final String ABOUT_LOGO = "about_logo";
	public static final String ABOUT_FILENAME = "about_filename";
	
	private TextView mCompany;
	private TextView mCopy;
	private TextView mAuthor;
	private TextView mEmail;
	private View.OnClickListener mTextCompanyClicked = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Uri uri = Uri.parse("http://blog.example/author-page");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);	
		}
	};

	private View.OnClickListener mTextEmailClicked = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_EMAIL, new String[] { "author@mail.example" });			
			it.putExtra(Intent.EXTRA_TEXT, "thank you filebrowser software");   
			it.putExtra(Intent.EXTRA_SUBJECT, "The email subject text");
			it.setType("message/rfc822"); 
			// The chooser lets the user pick the mail app instead of relying on a default.
			startActivity(Intent.createChooser(it, "Choose Email Client"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.file_about);

		mCompany = (TextView)findViewById(R.id.about_company);
		mCopy = (TextView)findViewById(R.id.about_copyright);
		mAuthor = (TextView)findViewById(R.id.about_author);
		mEmail = (TextView)findViewById(R.id.about_email);
		
		//intent的参数不一定合法，所以给他们缺省值
		int logo = R.drawable.icon;
		String filename = getString(R.string.app_name);
		
		Intent intent = getIntent();

		if(intent != null)
		{
			logo = intent.getIntExtra(ABOUT_LOGO, R.drawable.icon);
			// getStringExtra gives null when the extra is missing; the check below replaces null
			// or "" with the app name.
			filename = intent.getStringExtra(ABOUT_FILENAME);
			
			if(filename == null || filename.equals(""))
			{
				filename = getString(R.string.app_name);
			}
		}
		
		((ImageView)findViewById(R.id.app_icon)).setBackgroundResource(logo);
		((TextView)findViewById(R.id.about_filename)).setText(filename);
		
		mCompany.setOnClickListener(mTextCompanyClicked);
		mCopy.setOnClickListener(mTextCompanyClicked);
		
		mAuthor.setOnClickListener(mTextEmailClicked);
		mEmail.setOnClickListener(mTextEmailClicked);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_RATE, 0, R.string.menu_rate)
			.setIcon(android.R.drawable.ic_menu_edit);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The superclass result is returned even when the rate item was handled here.
		boolean bRet = super.onOptionsItemSelected(item);

		switch (item.getItemId())
		{
			case MENU_RATE: 
				Uri uri = Uri.parse("market://details?id=zenlanor.huizhong.FileBrowser");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					// The store app is not installed, so the user gets a message instead of a
					// crash.
					Toast.makeText(this, getString(R.string.market_no_install), Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
		}

		return bRet;
	}


}
