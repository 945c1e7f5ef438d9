/*
 * Theme settings screen covering folder style, font, background and item colors, background
 * picture, and a gray second text line. onCreate loads the config and sets each list to the stored
 * index, showing the matching label from a string array as its summary. onPreferenceChange parses
 * the chosen value, stores it and refreshes the summary, while the checkbox goes through
 * onPreferenceClick. Stored ints act both as list value indexes and as label array indexes, so
 * each list's entry values must be "0", "1", "2"… in label order.
 */
package zenlanor.huizhong.configs;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import zenlanor.huizhong.FileBrowser.R;

public class FileThemePreferences extends PreferenceActivity 
	implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, ConfigDefs{
	private ListPreference mFolderType;
	private ListPreference mListItemColor;
	private ListPreference mListBackColor;
	private ListPreference mListFontColor;
	private ListPreference mListBackPicture;
	private CheckBoxPreference mChkFontColorGray;
	private String[] mArraycolor = null;
	private String[] mAFolderType = null;
	private String[] mArrayBkgPicture = null;
	private String[] mArrayItemColor = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.file_preferences_theme);
		// Must run before the getters below, or they return field defaults; it also opens the
		// preference file if no earlier call did.
		FileBrowserConfig.hasPreferences(this);
		mAFolderType = this.getResources().getStringArray(R.array.folder_type);
		mArraycolor = this.getResources().getStringArray(R.array.colors);
		mArrayBkgPicture = this.getResources().getStringArray(R.array.background_pic);
		mArrayItemColor = this.getResources().getStringArray(R.array.itemcolor);
		mFolderType = (ListPreference)findPreference(KEY_FOLDERTYPE);
		mListItemColor = (ListPreference)findPreference(KEY_ITEMCOLOR);
		mListBackColor = (ListPreference)findPreference(KEY_BKGCOLOR);
		mListFontColor = (ListPreference)findPreference(KEY_FONTCOLOR);
		mListBackPicture = (ListPreference)findPreference(KEY_BKGPICTURE);
		mChkFontColorGray = (CheckBoxPreference)findPreference(KEY_FONTCOLOR_SECOND_LINE_GRAY);
		mFolderType.setOnPreferenceChangeListener(this);
		mListItemColor.setOnPreferenceChangeListener(this);
		mListBackColor.setOnPreferenceChangeListener(this);
		mListFontColor.setOnPreferenceChangeListener(this);
		mListBackPicture.setOnPreferenceChangeListener(this);
		mChkFontColorGray.setOnPreferenceClickListener(this);
		// Example: a stored folder type of 2 selects the third entry and shows mAFolderType[2]. An
		// index past either the entry values or the label array would throw.
		int index = FileBrowserConfig.getFolderType();
		mFolderType.setValueIndex(index);
		mFolderType.setSummary(mAFolderType[index]);
		index = FileBrowserConfig.getBkgColor();
		mListBackColor.setValueIndex(index);
		mListBackColor.setSummary(mArraycolor[index]);
		// Font and background colors share the colors array, so CLR_ codes index it directly. The
		// default font CLR_WHITE (1), for instance, shows mArraycolor[1].
		index = FileBrowserConfig.getFontColor();
		mListFontColor.setValueIndex(index);
		mListFontColor.setSummary(mArraycolor[index]);
		index = FileBrowserConfig.getBkgPicture();
		mListBackPicture.setValueIndex(FileBrowserConfig.getBkgPicture());
		mListBackPicture.setSummary(mArrayBkgPicture[index]);
		index = FileBrowserConfig.getItemColor();
		mListItemColor.setValueIndex(index);
		mListItemColor.setSummary(mArrayItemColor[index]);
		boolean value = FileBrowserConfig.getSecondLineFontColor();
		mChkFontColorGray.setChecked(value);
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// list preference values arrive as strings
		int value = Integer.parseInt((String)newValue);
		// Each branch stores the value and refreshes the summary only when the parsed value
		// differs from the cache. Choosing "3" for background color when it is already 3 does
		// nothing.
		if(key.equals(KEY_FOLDERTYPE)){
			if(value != FileBrowserConfig.getFolderType()){
				FileBrowserConfig.setFolderType(value);
				mFolderType.setSummary(mAFolderType[value]);
			}
		}else if (key.equals(KEY_FONTCOLOR)) {
			if(value != FileBrowserConfig.getFontColor()){
				FileBrowserConfig.setFontColor(value);
				mListFontColor.setSummary(mArraycolor[value]);
			}
		} else if(key.equals(KEY_BKGCOLOR)){
			if(value != FileBrowserConfig.getBkgColor()){
				FileBrowserConfig.setBkgColor(value);
				mListBackColor.setSummary(mArraycolor[value]);
			}
		} else if(key.equals(KEY_BKGPICTURE)){
			if(value != FileBrowserConfig.getBkgPicture()){
				FileBrowserConfig.setBkgPicture(value);
				mListBackPicture.setSummary(mArrayBkgPicture[value]);
			}
		} else if(key.equals(KEY_ITEMCOLOR)){
			if(value != FileBrowserConfig.getItemColor()){
				FileBrowserConfig.setItemColor(value);
				mListItemColor.setSummary(mArrayItemColor[value]);
			}
		}
		// Returning true lets the ListPreference accept the new value as its own selection,
		// including when it was unchanged.
		return true;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if(key.equals(KEY_FONTCOLOR_SECOND_LINE_GRAY)){
			boolean value = mChkFontColorGray.isChecked();
			FileBrowserConfig.setSecondLineFontColor(value);
		}
		// The checkbox has already toggled when this runs; returning false does not reverse it.
		return false;
	}
}
