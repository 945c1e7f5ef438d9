/*
 * Shows the app's settings screen from a preference resource and keeps each control in step with
 * FileBrowserConfig, which holds the stored values. onCreate looks up every control by key, seeds
 * it from the config, and registers this activity as click listener for the checkboxes and the
 * sort entry, and as change listener for the two lists. A click copies the new checkbox state into
 * the config. For the shortcut and taskbar options it also sends a launcher shortcut broadcast or
 * starts or stops NotificationService. The sort entry opens a managed dialog whose choices write
 * straight to the config.
 */
package zenlanor.huizhong.configs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import zenlanor.huizhong.FileBrowser.FileBrowser;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.services.NotificationService;

public class SettingPreferences extends PreferenceActivity
        implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener,
        ConfigDefs {

    private CheckBoxPreference mChkShortcut;
    private CheckBoxPreference mChkTaskbar;
    private CheckBoxPreference mChkAutorun;
    private CheckBoxPreference mChkDivider;
    private CheckBoxPreference mChkBackKey;

    private ListPreference  mListChangeSize;
    private ListPreference  mListViewType;

    private PreferenceScreen  mPsSortBy;

    /**
     * Sort type read once in onCreate; it is used only as the checked row when the sort dialog is
     * first built.
     */
    private int mSort;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.file_preferences);

        FileBrowserConfig.hasPreferences(this);

        // These keys must match the preference resource; findPreference returns null for an
        // unknown key, and the setChecked calls below would then throw.
        mChkShortcut = (CheckBoxPreference) findPreference("zenlanor.huizhong.KEY_SHORTCUT");
        mChkTaskbar = (CheckBoxPreference) findPreference("zenlanor.huizhong.KEY_TASKBAR");
        mChkAutorun  = (CheckBoxPreference) findPreference("zenlanor.huizhong.KEY_AUTORUN");

        mChkShortcut.setChecked(FileBrowserConfig.getShortcut());
        mChkTaskbar.setChecked(FileBrowserConfig.getTaskBar());
        mChkAutorun.setChecked(FileBrowserConfig.getAutoRun());

        mChkDivider = (CheckBoxPreference) findPreference("zenlanor.huizhong.KEY_DIVIDER");
        mChkBackKey = (CheckBoxPreference) findPreference("zenlanor.huizhong.KEY_BACKKEY");

        mListChangeSize = (ListPreference) findPreference("zenlanor.huizhong.KEY_CHANGE_SIZE");
        mListViewType = (ListPreference) findPreference("zenlanor.huizhong.KEY_VIEW_TYPE");

        mPsSortBy = (PreferenceScreen) findPreference("zenlanor.huizhong.KEY_SORT_BY_TYPE");

        mChkDivider.setChecked(FileBrowserConfig.getDivider());
        mChkBackKey.setChecked(FileBrowserConfig.getBackkey());

        mChkShortcut.setOnPreferenceClickListener(this);
        mChkTaskbar.setOnPreferenceClickListener(this);
        mChkAutorun.setOnPreferenceClickListener(this);
        mChkDivider.setOnPreferenceClickListener(this);
        mChkBackKey.setOnPreferenceClickListener(this);

        mListChangeSize.setOnPreferenceChangeListener(this);
        mListViewType.setOnPreferenceChangeListener(this);

        mPsSortBy.setOnPreferenceClickListener(this);

        int index;

        // The stored size is used as a position in the list's entries, while onPreferenceChange
        // stores the parsed entry value. The two agree only while each entry value is the string
        // of its own position: choosing "2" stores 2 and reopens at index 2. setValueIndex also
        // persists that entry's value and throws for an index past the end.
        index = FileBrowserConfig.getChangeSize();
        mListChangeSize.setValueIndex(index);

        index = FileBrowserConfig.getViewType();
        mListViewType.setValueIndex(index);

        mSort = FileBrowserConfig.getSortByType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The framework toggles a checkbox before this listener runs, so isChecked() returns the new
     * state; each branch copies it into the config under the matching key.
     */
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        if (key.equals("zenlanor.huizhong.KEY_SHORTCUT")) {
            boolean value = mChkShortcut.isChecked();
            FileBrowserConfig.setShortcut(value);

            if (value) {
                // Asks the launcher to add a home-screen shortcut named after the app, showing the
                // app icon, that opens FileBrowser through ACTION_MAIN.
                Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
                Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
                addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

                Intent intent = new Intent();
                ComponentName comp = new ComponentName(this, FileBrowser.class);
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_MAIN);
                addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

                sendBroadcast(addShortcut);
            }
            else {
                // The removal request carries the same name and launch intent as the install
                // request above, so both describe the same shortcut.
                Intent addShortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

                Intent intent = new Intent();
                ComponentName comp = new ComponentName(this, FileBrowser.class);
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_MAIN);
                addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                sendBroadcast(addShortcut);
            }
        }
        else if (key.equals("zenlanor.huizhong.KEY_TASKBAR")) {
            boolean value = mChkTaskbar.isChecked();
            FileBrowserConfig.setTaskBar(value);

            if (value) {
                // The service receives this action and package-name extra with its start command;
                // unchecking only stops the service.
                Intent i = new Intent(this, NotificationService.class);
                i.setAction("zenlanor.huizhong.services.notificationservicecommand");
                i.putExtra("zenlanor.huizhong.services.packagename", "zenlanor.huizhong.FileBrowser");
                startService(i);
            }
            else {
                Intent i = new Intent(this, NotificationService.class);
                stopService(i);
            }
        }
        else if (key.equals("zenlanor.huizhong.KEY_AUTORUN")) {
            boolean value = mChkAutorun.isChecked();
            FileBrowserConfig.setAutoRun(value);
        }
        else if (key.equals("zenlanor.huizhong.KEY_DIVIDER")) {
            boolean value = mChkDivider.isChecked();
            FileBrowserConfig.setDivider(value);
        }
        else if(key.equals("zenlanor.huizhong.KEY_BACKKEY")) {
            boolean value = mChkBackKey.isChecked();
            FileBrowserConfig.setBackKey(value);
        }
        else if (key.equals("zenlanor.huizhong.KEY_SORT_BY_TYPE")) {
            // Id 11 is the only id onCreateDialog builds; the activity creates the dialog on the
            // first call and shows the same instance after that.
            showDialog(11);
        }

        // Returning false leaves the click unconsumed, so the framework's own handling of the
        // preference still runs.
        return false;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // ListPreference values arrive as strings; a non-numeric entry value throws
        // NumberFormatException here.
        int value = Integer.parseInt((String) newValue);

        if( key.equals("zenlanor.huizhong.KEY_CHANGE_SIZE") ) {
            // Writes only when the value differs from the stored one, so picking the current entry
            // again changes nothing.
            if(value != FileBrowserConfig.getChangeSize()) {
                FileBrowserConfig.setChangeSize(value);
            }
        }

        else if(key.equals("zenlanor.huizhong.KEY_VIEW_TYPE") ) {
            if(value != FileBrowserConfig.getViewType() ) {
                FileBrowserConfig.setViewType(value);
            }
        }

        // True lets the ListPreference accept and persist the new value, for either key.
        return true;
    }

    @Override
    protected Dialog onCreateDialog (int id) {
        Dialog  dlg;

        // Stays null for any id other than 11, and showDialog then shows nothing.
        dlg = null;

        switch ( id ) {

                /////////////////////
                //File Sort
            case 11:
                dlg= new AlertDialog.Builder(SettingPreferences.this)
                    .setIcon(R.drawable.f_sortby)
                    .setTitle(R.string.files_sortby_title)
                    .setSingleChoiceItems(R.array.file_sortby, mSort,
                            new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int whichButton) {
                                  // Tapping a row stores its position as the sort type at once,
                                  // without waiting for a button; the two buttons only set the
                                  // direction and close the dialog.
                                  FileBrowserConfig.setSortByType(whichButton);
                              }
                            }
                    )
                    .setPositiveButton(R.string.files_sortby_ascend,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    FileBrowserConfig.setSortAscend(true);
                                }
                            }
                     )
                    .setNegativeButton(R.string.files_sortby_descend,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    FileBrowserConfig.setSortAscend(false);
                                }
                            }
                    )
                    .create();
                break;
        }

        return dlg;
    }

}
