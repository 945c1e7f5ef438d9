/*
 * Settings screen that shows the saved FTP file path as the summary of one preference item.
 * Tapping the item opens FileSelectActivity to pick a directory. The file: URI that comes back
 * becomes the new saved path and the new summary.
 */
package zenlanor.huizhong.ftp.configs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import zenlanor.huizhong.FileBrowser.FileSelectActivity;
import zenlanor.huizhong.FileBrowser.R;

public class FtpSettingPrefer extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
    private static final int RET_SET = 1;
    	
    private PreferenceScreen mFilePath = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	addPreferencesFromResource(R.layout.ftp_preferences);
    	
    	// Needed before getFtpConfig, which returns null until the singleton exists.
    	FtpSettingConfig.initPreferences(this);
    	
    	// The preference key in the layout must equal KEY_FILE_PATH, else findPreference returns
    	// null and the next line throws.
    	mFilePath = (PreferenceScreen)findPreference(FtpSettingConfig.KEY_FILE_PATH);
    	mFilePath.setOnPreferenceClickListener(this);
    	
    	String path = FtpSettingConfig.getFtpConfig().getFilePath();
    	mFilePath.setSummary(path);
    }

	@Override
	public boolean onPreferenceClick(Preference preference) 
	{
		if ( preference.getKey().equals(FtpSettingConfig.KEY_FILE_PATH) )
		{
			Intent intent = new Intent(this, FileSelectActivity.class);
			// request directory selection
			intent.putExtra("content_type", 2);
			startActivityForResult(intent, RET_SET);
		}
		
		// Returning true marks every click as handled, including clicks on other items.
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
			case RET_SET:
				if ( null != intent )
				{
					Uri uri = intent.getData();
					if (uri != null)
					{
						String scheme = uri.getScheme();
						// Other schemes, such as content:, leave the saved path unchanged.
						if ( "file".equals(scheme) )
						{
							String pathfile = uri.getPath();						
							FtpSettingConfig.getFtpConfig().setFilePath(pathfile);
							mFilePath.setSummary(pathfile);
						}
					}
				}
			default:
				break;
		}
	}
	
}
