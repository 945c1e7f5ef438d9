/*
 * Builds the settings screen for the image effect, background colour, font colour and store
 * folder. Each list is preselected from ImageConfig, and its summary shows the matching label. A
 * list change is parsed to an index, saved through an ImageConfig setter and shown in the summary.
 * Tapping the store path opens FileSelectActivity to pick a folder, and onActivityResult saves the
 * returned path.
 */
package zenlanor.huizhong.imagereader.configs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import zenlanor.huizhong.FileBrowser.FileSelectActivity;
import zenlanor.huizhong.FileBrowser.R;

public class ImageSettingPrefer extends PreferenceActivity 
							 implements Preference.OnPreferenceChangeListener, 
							            Preference.OnPreferenceClickListener, ImageUtils.ImageDef{
	private ListPreference mListEffect;
	private ListPreference mListBackColor;
	private ListPreference mListFontColor;
	private String mArraycolor[] = null;
	private String mStrEffect[] = null;
	private PreferenceScreen mStorePath;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.image_preferences);
        
        // Both colour lists use this one label array, so background and font store indexes into
        // the same list.
        mArraycolor = getResources().getStringArray(R.array.colors);
        mStrEffect  = getResources().getStringArray(R.array.image_effect); 
        mListEffect = (ListPreference)findPreference(KEY_EFFECT);
        mListBackColor = (ListPreference)findPreference(KEY_BKGCOLOR);
        mListFontColor = (ListPreference)findPreference(KEY_FONTCOLOR);
        mStorePath     = (PreferenceScreen)findPreference(KEY_STORE_PATH);
        
        mListEffect.setOnPreferenceChangeListener(this);
        mListBackColor.setOnPreferenceChangeListener(this);
        mListFontColor.setOnPreferenceChangeListener(this);
        mStorePath.setOnPreferenceClickListener(this);
        
        // Stored values act directly as list positions and array indexes, so each must lie within
        // its array. For example, an effect of 2 selects and labels the third entry of
        // image_effect.
        int index = ImageConfig.getEffect();
        mListEffect.setValueIndex(index);
        mListEffect.setSummary(mStrEffect[index]);
        
        index = ImageConfig.getBackgroundColor();
        mListBackColor.setValueIndex(index);
        mListBackColor.setSummary(mArraycolor[index]);
        
        index = ImageConfig.getFontColor();
        mListFontColor.setValueIndex(index);
        mListFontColor.setSummary(mArraycolor[index]);
        
        mStorePath.setSummary(ImageConfig.getStorePath());
    }
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference.getKey().equals(KEY_STORE_PATH))
		{
			Intent intent = new Intent(this, FileSelectActivity.class);
			// content type 2 asks the file browser for a folder
			intent.putExtra("content_type", FileSelectActivity.FILE_FOLDER);
			// DIALOG_NAME is the request code that onActivityResult matches to recognise the
			// folder pick.
			startActivityForResult(intent, DIALOG_NAME);
		}
		
		// Returning false leaves the click to the preference's default handling as well.
		return false;
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// The list hands over its selected entry value as a string, so entry values must be
		// numeric. For example, "1" becomes index 1 in both ImageConfig and the label array.
		int value  = Integer.parseInt((String)newValue);
		if(key.equals(KEY_EFFECT))
		{
			ImageConfig.setEffect(value);
			mListEffect.setSummary(mStrEffect[value]);
		}
		else if(key.equals(KEY_FONTCOLOR))
		{
			ImageConfig.setFontColor(value);
			mListFontColor.setSummary(mArraycolor[value]);
		}
		else if(key.equals(KEY_BKGCOLOR))
		{
			ImageConfig.setBackgroundColor(value);
			mListBackColor.setSummary(mArraycolor[value]);
		}
		// Returning true lets the ListPreference accept and keep the new value too.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result code is not consulted; whether data came back decides what happens.
		switch(requestCode)
		{
		case DIALOG_NAME:
			if(intent != null)
			{
				Uri uri = intent.getData();
				if(uri != null)
				{
					String scheme = uri.getScheme();
					// Only file-scheme URIs are saved, with uri.getPath() as the folder. Other
					// schemes, a null intent or null data leave the setting unchanged.
					if("file".equals(scheme))
					{
						ImageConfig.setStorePath(uri.getPath());
						mStorePath.setSummary(ImageConfig.getStorePath());
					}
				}
			}
			break;
		}
	}

		
}
