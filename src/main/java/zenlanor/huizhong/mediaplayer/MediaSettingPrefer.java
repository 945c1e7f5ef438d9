/*
 * Settings screen for the player's background and font colours. onCreate opens the preference
 * file, loads both lists and shows each stored index as its value and summary from the colors
 * array; onPreferenceChange parses the chosen value as an integer, stores it under that
 * preference's key through MediaSettingConfig and updates the summary.
 */
package zenlanor.huizhong.mediaplayer;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import zenlanor.huizhong.FileBrowser.R;

public class MediaSettingPrefer extends PreferenceActivity 
							 implements Preference.OnPreferenceChangeListener, MusicUtils.MediaDef {
	private ListPreference mListBackColor;
	private ListPreference mListFontColor;
	private String mArraycolor[] = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player opens the file too; this covers a settings screen restored on its own.
        MediaSettingConfig.initPreferences(this, PREFS_NAME);
        addPreferencesFromResource(R.layout.media_preferences);
        
        mArraycolor = getResources().getStringArray(R.array.colors);
        mListBackColor = (ListPreference)findPreference(KEY_BKGCOLOR);
        mListFontColor = (ListPreference)findPreference(KEY_FONTCOLOR);
        mListBackColor.setOnPreferenceChangeListener(this);
        mListFontColor.setOnPreferenceChangeListener(this);
        
        // The defaults are those the player reads: background 0, font 1.
        int index = MediaSettingConfig.getSharedPrefInt(KEY_BKGCOLOR, 0);
        mListBackColor.setValueIndex(index);
        mListBackColor.setSummary(mArraycolor[index]);
        
        index = MediaSettingConfig.getSharedPrefInt(KEY_FONTCOLOR, 1);
        mListFontColor.setValueIndex(index);
        mListFontColor.setSummary(mArraycolor[index]);
    }
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The value indexes colors, so list values have to be the positions 0, 1, 2 and so on.
		int value  = Integer.parseInt((String)newValue);
		MediaSettingConfig.setSharedPref(preference.getKey(), value);
		preference.setSummary(mArraycolor[value]);
		// Returning true lets the list take the new value.
		return true;
	}
}
