/*
 * Settings screen with two checkboxes, thumbnails and hidden files. It seeds both from the cached
 * config and sends each click back through FileBrowserConfig, which persists it.
 */
package zenlanor.huizhong.configs;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import zenlanor.huizhong.FileBrowser.R;

public class FileFilesPreferences extends PreferenceActivity 
	implements Preference.OnPreferenceClickListener, ConfigDefs{
	private CheckBoxPreference mChkShowFile;
	private CheckBoxPreference mChkThumbnail;
	/**
	 * Reads the cache without calling hasPreferences, so it shows stored values only if that load
	 * already ran in this process.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.file_preferences_files);
		mChkThumbnail = (CheckBoxPreference)findPreference(KEY_THUMBNAIL);
		mChkShowFile = (CheckBoxPreference)findPreference(KEY_HIDEFILE);
		mChkThumbnail.setChecked(FileBrowserConfig.getThumbnail());
		mChkShowFile.setChecked(FileBrowserConfig.getHideFile());
		mChkThumbnail.setOnPreferenceClickListener(this);
		mChkShowFile.setOnPreferenceClickListener(this);
	}
	/**
	 * The checkbox toggles before this listener runs, so isChecked gives the new state. Returning
	 * false does not undo the toggle.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if(key.equals(KEY_THUMBNAIL)){
			boolean value = mChkThumbnail.isChecked();
			FileBrowserConfig.setThumbnail(value);
		}else if(key.equals(KEY_HIDEFILE)){
			boolean value = mChkShowFile.isChecked();
			FileBrowserConfig.setHideFile(value);
		}
		return false;
	}
}
