/*
 * Shows the reader's settings screen and keeps four of its controls in step with the values held
 * by BookConfig. onCreate loads the preference layout, looks up the auto-scroll checkbox, the
 * interval entry and the font size and line spacing lists, and fills each from the store or its
 * default. A click on the checkbox writes 0 or 1 at once, and a click on the interval entry opens
 * a managed dialog whose arrow buttons step the number and whose OK button saves it. Changes to
 * the two lists arrive as index strings that are saved and also pick the summary text from string
 * arrays.
 */
package zenlanor.huizhong.bookreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.bookreader.BookUtils.BookDef;
import zenlanor.huizhong.bookreader.configs.BookConfig;

import java.io.File;

/**
 * Preference system.
 */
public class BookSettingPrefer extends PreferenceActivity implements OnPreferenceChangeListener, android.preference.Preference.OnPreferenceClickListener, BookDef{
    private CheckBoxPreference mAutoScroll;
    private PreferenceScreen mIntervalTime;
    private ListPreference mListFontSize;
    private ListPreference mListLineSpace;
    
    /**
     * Display texts for the two lists, read in onCreate; a saved position is used as an index into
     * them to build each summary.
     */
    private String[] mArrayFontSize = null;
    private String[] mArrayLineSpace = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.book_preferences);
        
        Uri myUri = this.getIntent().getData();
        if(myUri != null) {
            String pathname = myUri.toString();
            File file = new File(pathname);
            setTitle(getTitle() + " - " + file.getName());
        }
        
        mArrayFontSize = getResources().getStringArray(R.array.font_size);
        mArrayLineSpace = getResources().getStringArray(R.array.line_space);
        
        // These casts rely on the layout declaring each key with the matching preference type.
        mAutoScroll = (CheckBoxPreference) findPreference(KEY_AUTOSCROLL);
        mIntervalTime = (PreferenceScreen)findPreference(KEY_INTERVALTIME);
        mListFontSize = (ListPreference)findPreference(KEY_FONTSIZE);
        mListLineSpace = (ListPreference)findPreference(KEY_LINESPACE);
        
        // The checkbox and interval entry react to clicks and the two lists to value changes, and
        // both routes land in this activity.
        mAutoScroll.setOnPreferenceClickListener(this);
        mIntervalTime.setOnPreferenceClickListener(this);
        mListFontSize.setOnPreferenceChangeListener(this);
        mListLineSpace.setOnPreferenceChangeListener(this);
        
        int value;
        // BookConfig must already have been set up with initPreferences, since every read here
        // goes through its shared store; any nonzero stored value counts as checked.
        value = BookConfig.getSharedPrefInt(BOOK_AUTO_SCROLL, BOOK_AUTO_SCROLL_DEF);
        if(value == 0) {
            mAutoScroll.setChecked(false);
        }else {
            mAutoScroll.setChecked(true);
        }
        
        int index = BookConfig.getSharedPrefInt(BOOK_INTERVAL_TIME, BOOK_INTERVAL_TIME_DEF);
        mIntervalTime.setSummary(String.valueOf(index));
        
        index = BookConfig.getSharedPrefInt(BOOK_FONT_SIZE_POS, BOOK_FONT_SIZE_POS_DEF);
        // The stored position is used directly as both the list index and the summary array index,
        // so it must lie within both; with no saved value the font list starts at position 6.
        mListFontSize.setValueIndex(index);
        mListFontSize.setSummary(mArrayFontSize[index]);
        
        index = BookConfig.getSharedPrefInt(BOOK_LINE_SPACE_POS, BOOK_LINE_SPACE_POS_DEF);
        mListLineSpace.setValueIndex(index);
        mListLineSpace.setSummary(mArrayLineSpace[index]);
    }
    
    //Click
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // The checkbox has already flipped by the time click listeners run, so isChecked gives the
        // new state, stored as 1 or 0.
        if(key.equals(KEY_AUTOSCROLL)) {
            boolean value = mAutoScroll.isChecked();
            if(value)
                BookConfig.setSharedPref(BookDef.BOOK_AUTO_SCROLL, 1);
            else
                BookConfig.setSharedPref(BookDef.BOOK_AUTO_SCROLL, 0);
            
        } else if(key.equals(KEY_INTERVALTIME)) {
            // Dialog id 1 is the only one this activity builds; the first call creates it through
            // onCreateDialog and every call runs onPrepareDialog.
            showDialog(1);
        }
        
        // Returning true marks the click as handled.
        return true;
    }
    
    //Change
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        
        // The list's entry values must be numeric strings that are also valid indexes into the
        // matching summary array; a non-numeric value would throw here.
        int value = Integer.parseInt((String)newValue);
        Log.i("FileBrowser", "key = " + key + ", value = " + value);
        if(key.equals(KEY_FONTSIZE)) {
            // The store is written only when the value differs, so picking the current item
            // changes nothing.
            if(value != BookConfig.getSharedPrefInt(BookDef.BOOK_FONT_SIZE_POS, BOOK_FONT_SIZE_POS_DEF)) {
                BookConfig.setSharedPref(BookDef.BOOK_FONT_SIZE_POS, value);
                mListFontSize.setSummary(mArrayFontSize[value]);
            }
            
        } else if(key.equals(KEY_LINESPACE)) {
            // The one-argument read falls back to 0, the same as the line spacing default.
            if(value != BookConfig.getSharedPrefInt(BookDef.BOOK_LINE_SPACE_POS)) {
                BookConfig.setSharedPref(BookDef.BOOK_LINE_SPACE_POS, value);
                mListLineSpace.setSummary(mArrayLineSpace[value]);
            }
        }
        
        // Returning true lets the list keep the newly chosen value.
        return true;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater factory = LayoutInflater.from(this);
        // The layout supplies the number field and the two arrow buttons; the field starts with
        // the saved interval or its default.
        final View textEntryView = factory.inflate(R.layout.book_changetime, null);
        
        int value = BookConfig.getSharedPrefInt(BOOK_INTERVAL_TIME, BOOK_INTERVAL_TIME_DEF);
        ((EditText)textEntryView.findViewById(R.id.edit_interval_time)).setText(String.valueOf(value));
        
        ImageButton prev = ((ImageButton)textEntryView.findViewById(R.id.prev));
        ImageButton next = ((ImageButton)textEntryView.findViewById(R.id.next));
        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String value = ((EditText)textEntryView.findViewById(R.id.edit_interval_time)).getText().toString();
                // A blank field, or one too long to be an int, is left as it is.
                if(!value.matches("\\d{1,9}"))
                    return;
                // Each press steps down by 100 and stops at 500; for example 550 becomes 450 and
                // is raised to 500.
                int nValue = Integer.parseInt(value);
                nValue -= 100;
                if(nValue <= 500)
                    nValue = 500;
                
                ((EditText)textEntryView.findViewById(R.id.edit_interval_time)).setText(String.valueOf(nValue));
            }});
        
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String value = ((EditText)textEntryView.findViewById(R.id.edit_interval_time)).getText().toString();
                if(!value.matches("\\d{1,9}"))
                    return;
                // Each press steps up by 100 and stops at 20000; for example 19950 becomes 20050
                // and is lowered to 20000.
                int nValue = Integer.parseInt(value);
                nValue += 100;
                if(nValue >= 20000)
                    nValue = 20000;
                
                ((EditText)textEntryView.findViewById(R.id.edit_interval_time)).setText(String.valueOf(nValue));
            }});
        
        return new AlertDialog.Builder(this)
            .setView(textEntryView)
            .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AlertDialog alertDialog = (AlertDialog)dialog;
                        
                        String value =((EditText)alertDialog.findViewById(R.id.edit_interval_time)).getText().toString();
                        // A blank or too long field keeps the saved interval; typed text is
                        // clamped to 500 to 20000 as the buttons do.
                        if(!value.matches("\\d{1,9}"))
                            return;
                        // For example a typed 300 is saved as 500 and 25000 as 20000, and the
                        // summary then shows the clamped figure.
                        value = String.valueOf(Math.min(Math.max(Integer.parseInt(value), 500), 20000));
                        BookConfig.setSharedPref(BookDef.BOOK_INTERVAL_TIME, Integer.parseInt(value));
                        mIntervalTime.setSummary(String.valueOf(value));
                    }
                })
            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; nothing is saved.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
            .create();
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // A managed dialog is built once and reused, so the field is reset here to the saved value
        // each time it opens, dropping text left from an earlier cancel or rejected entry.
        AlertDialog alertDialog = (AlertDialog)dialog;
        int value = BookConfig.getSharedPrefInt(BOOK_INTERVAL_TIME, BOOK_INTERVAL_TIME_DEF);
        ((EditText)alertDialog.findViewById(R.id.edit_interval_time)).setText(String.valueOf(value));
    }
}
