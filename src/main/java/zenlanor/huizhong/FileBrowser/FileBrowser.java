/*
 * Runs the main screen of a file browser: it lists the folder in mCurDir as RecordItem rows in
 * mLists and shows them through one MyAdapter, in either the ListView or a GridView added on
 * demand. Taps, toolbar buttons, options and context menus all lead to funcBrowseTo, which lists a
 * folder through funcFill and addItem or opens a file, while history, sorting and file opening
 * come from the base class. Copy, move and delete are queued on FileOperator and zip work runs on
 * FileZipRunnable. Their progress comes back as broadcasts to mFile and mZipReceiver, which update
 * the progress dialogs and patch mLists. mSelFileName and the cut/copy fields carry the target of
 * an action from the menu to those later callbacks, and the shown folder is saved to
 * FileBrowserConfig on pause and read back when init runs.
 */
package zenlanor.huizhong.FileBrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.guohead.sdk.GuoheAdLayout;
import com.guohead.sdk.GuoheAdManager;

import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.customcontrol.TextViewTicker;
import zenlanor.huizhong.datetime.Datetime;
import zenlanor.huizhong.dialog.DialogBoxDialog;
import zenlanor.huizhong.dialog.DialogChangeFile;
import zenlanor.huizhong.dialog.DialogSearchFile;
import zenlanor.huizhong.dialog.ScanProgressDialog;
import zenlanor.huizhong.imagereader.configs.ImageUtils;
import zenlanor.huizhong.mediaplayer.MusicUtils;
import zenlanor.huizhong.network.network;
import zenlanor.huizhong.others.Logo;
import zenlanor.huizhong.queryfiles.QueryFileService;
import zenlanor.huizhong.sqlite.MySQLiteHelper;
import zenlanor.huizhong.zip.FileZip;
import zenlanor.huizhong.zip.FileZipRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity listens to its own toolbar clicks and context menus, and the numeric menu, dialog
 * and view-type ids used below are matched by value across the menus, onCreateDialog,
 * onActivityResult and the FileBrowserConfig getters.
 */
public class FileBrowser extends FileBrowserBase implements
        View.OnCreateContextMenuListener, android.view.View.OnClickListener, FileBrowserUtils.Defs
{
    private static final String TAG = "FileBrowser";
    private static final boolean DBG = false;
    /**
     * Absolute path of the folder being shown. It is "/" until init loads the saved path, and
     * funcBrowseTo and funcFillUpdate change it. Every row name in mLists is relative to it, which
     * is why rows are opened as mCurDir + "/" + line1.
     */
    private String mCurDir = "/";
    /**
     * Name, relative to mCurDir, of the row the last delete, rename, copy, move, zip, image or
     * open action targeted. Receivers and dialog listeners that run later read it to find or add
     * the matching row, so starting a second action before the first reports back replaces the
     * name they will use.
     */
    private String mSelFileName = "";
    /**
     * mOldCutPath, mOldCutName and mCutFile hold the pending cut or copy: the source folder, the
     * row name, and whether it is a move (true) or a copy (false). Paste hands them to
     * funcCutCopyFile and sets both strings back to the empty literal. Delete, rename, ringtone,
     * zip, unzip and the default context branch also clear them.
     */
    private String mOldCutPath = "";
    private String mOldCutName = "";
    private boolean mCutFile = true;
    /**
     * MyAdapter reads this list directly and its item ids are plain positions, so every click and
     * context handler uses an id as an index here. foundItem, delItem and the image-delete branch
     * of mFile lock on it while scanning.
     */
    private List<RecordItem> mLists = new ArrayList<RecordItem>();
    /**
     * Carries out copy, move and delete work handed to it through SendMsgOperator; it is quit in
     * onDestroy.
     */
    private FileOperator mOperator = new FileOperator(this);
    private BroadcastReceiver mUnmountReceiver = null;
    /**
     * Zip worker, created in onCreate, configured and started for each zip request from the
     * context menu, and stopped from the zip dialog or in onDestroy.
     */
    private FileZipRunnable mRunnable = null;
    private DialogBoxDialog mDlgDelete = null;
    private DialogChangeFile mDlgChange = null;
    private DialogSearchFile mDlgSearch = null;
    /**
     * mDlgProgress tracks FileOperator work and mDlgZip tracks zip work; both are built once in
     * init and reset before each reuse.
     */
    private ScanProgressDialog mDlgProgress = null;
    private ScanProgressDialog mDlgZip = null;
    private MyAdapter mAdapter = null;
    /**
     * Null until the grid view type is first chosen, and set back to null when switchView goes to
     * the list.
     */
    private GridView mGridView = null;
    private ListView mListView = null;
    private RelativeLayout mLayoutMain = null;
    private LinearLayout mToolbarAll = null;
    private HorizontalScrollView mToolbarScroll = null;
    private ImageView mImageUpdown = null;
    private TextViewTicker mPathView = null;

    /**
     * Re-lists the folder when external storage is ejected or mounted, but only when the shown
     * folder is the root or lies under the storage path. The null check makes a second call do
     * nothing, and the receiver is unregistered in onDestroy.
     */
    public void registerExternalStorageListener()
    {
        if (mUnmountReceiver == null) {
            mUnmountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The whole storage path is used for the prefix test, for example "/mnt/sdcard".
                    String sStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

                    Log.v(TAG, "registerExternalStorageListener(), action: " + action);

                    boolean bEject, bMounted;
                    bEject = action.equals(Intent.ACTION_MEDIA_EJECT);
                    bMounted = action.equals(Intent.ACTION_MEDIA_MOUNTED);
                    // For example, with storage at /mnt/sdcard and mCurDir at /mnt/sdcard/music,
                    // an eject makes funcBrowseTo re-list. If that folder no longer exists as a
                    // folder or file, funcBrowseTo falls back to "/".
                    if (bEject || bMounted) {
                        if (mCurDir.equals("/") || mCurDir.startsWith(sStorageDir)) {
                            funcBrowseTo(new File(mCurDir));
                        }
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Media mount and eject broadcasts carry a file: URI, so without this data scheme the
            // filter would not match them.
            iFilter.addDataScheme("file");
            registerReceiver(mUnmountReceiver, iFilter);
        }
    }

    /**
     * Linear scan for a row whose name equals value. Completion handlers call it before adding a
     * row, so a finished copy, move, zip or unzip does not list the same entry twice.
     */
    private boolean foundItem(String value)
    {
        synchronized (mLists) {
            boolean bFound = false;

            for (RecordItem item : mLists) {
                if (item.line1.equals(value)) {
                    bFound = true;
                    break;
                }
            }

            return bFound;
        }
    }

    /**
     * Removes the first row named value. The removal inside the for-each is followed at once by
     * break, so the iterator never advances after the list has changed. Passing bRefresh false
     * lets the caller redraw later, as rename does through addItemRefresh.
     */
    private void delItem(String value, boolean bRefresh)
    {
        synchronized (mLists) {
            for (RecordItem item : mLists) {
                if (item.line1.equals(value)) {
                    mLists.remove(item);
                    
                    if (bRefresh) {
                        viewInvalidate();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Adds one new entry without re-reading the folder: the row is appended, the whole list is
     * re-sorted with the current mSort and mAscending, and the view is redrawn. Nothing happens
     * when the path does not exist, so a job that produced no output adds no row.
     */
    private void addItemRefresh(String path)
    {
        File file = new File(path);
        if (file != null && file.exists()) {
            addItem(file);
            
            sortCollection(mLists, mSort, mAscending);
            
            viewInvalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters here: the receivers are registered first, then the database helper,
        // resources and preferences are prepared, and only then is init called, because init reads
        // FileBrowserConfig for the saved path, view type and sort settings.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.main);

        registerExternalStorageListener();

        /* register for receiver broadcast from other activity */
        IntentFilter filter = new IntentFilter();
        filter.addAction("zenlanor.huizhong.FileBrowser.action");
        filter.addAction("zenlanor.huizhong.FileBrowser.image.action");
        registerReceiver(mFile, filter);
        IntentFilter zipfilter = new IntentFilter();
        zipfilter.addAction("zenlanor.huizhong.zip");
        zipfilter.addAction("zenlanor.huizhong.unzip");
        registerReceiver(mZipReceiver, zipfilter);

        MySQLiteHelper.hasInstance(this);

        FileResource.initResource(this);
        FileBrowserConfig.hasPreferences(this);

        /* prepare to compress/uncompress files */
        mRunnable = new FileZipRunnable();

        init();
        
        /* network is not available then remove ads layout */
        LinearLayout footer = (LinearLayout)findViewById(R.id.adLayout);
        // Without a network the whole ad footer is taken out of the main layout; with one, an ad
        // view is added that fills the footer's width.
        if (!network.isAvailable(this)) {
            mLayoutMain.removeView(footer);
        } else {
            RelativeLayout.LayoutParams GuoheAdLayoutParams = 
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            GuoheAdLayout adLayout = new GuoheAdLayout(this);
            footer.addView(adLayout, GuoheAdLayoutParams);
            footer.invalidate();
        }

        /* the splash shows once, when the browser is first created (not for a search) */
        if (savedInstanceState == null && !isFinishing()) {
            startActivity(new Intent(this, Logo.class));
        }
    }

    /**
     * When the activity was started by a search request, it hands the query and the current folder
     * to QueryFileService and closes itself. Any other intent is ignored. It is called from init
     * after mCurDir has been loaded from the saved path.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            
            QueryFileService.queryFileStartService(this,
                    mCurDir, query);
            
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the shown folder so the next init reopens it through
        // FileBrowserConfig.getFilePath.
        FileBrowserConfig.setFilePath(mCurDir);
    }

    @Override
    protected void onDestroy() {
        // Stops the background workers and unregisters all three receivers before the base class
        // finishes, so no progress broadcast is delivered to a destroyed activity.
        GuoheAdManager.finish(this);
        
        FileBrowserUtils.clearChangedHistoryRecord(this);
        
        mLists.clear();
        mOperator.Quit();
        mRunnable.stop();
        
        if (mFile != null) {
            unregisterReceiver(mFile);
        }
        
        if (mZipReceiver != null) {
            unregisterReceiver(mZipReceiver);
        }
        
        if (mUnmountReceiver != null) {
            unregisterReceiver(mUnmountReceiver);
        }
        
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("FilePath", mCurDir);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // The id equals the position (see MyAdapter.getItemId), so it indexes mLists. The
        // up-one-level row is recognised by its label text. Any other row is joined to mCurDir and
        // browsed or opened, and only folders are pushed onto the history.
        int nSelItemId = (int) id;
        String sFileName = mLists.get(nSelItemId).line1;
        if (sFileName.equals(getString(R.string.up_one_level))) {
            funcUpOneLevel(false);
        } else {
            File file = new File(mCurDir + "/" + mLists.get(nSelItemId).line1);
            funcBrowseTo(file);
            if (file.isDirectory()) {
                addHistory(file.getAbsolutePath().toString());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        // The menu is built once, with fixed ids that onOptionsItemSelected switches on. New
        // folder (1) and Paste (7) are shown only in a non-root folder under the storage path, and
        // Paste additionally only while a cut or copy name is held.
        menu.add(0, 0, 0, R.string.menu_updown)
        .setIcon(R.drawable.ic_menu_revert);
        menu.add(0, 11, 0, R.string.menu_refresh)
        .setIcon(android.R.drawable.ic_menu_rotate);
        menu.add(0, 7, 0, R.string.menu_paste)
        .setIcon(android.R.drawable.ic_menu_agenda);
        menu.add(0, 1, 0, R.string.menu_new_folder)
        .setIcon(android.R.drawable.ic_menu_add);
        File file = new File(mCurDir);
        String sStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // For example, with storage at /mnt/sdcard the folder /mnt/sdcard/docs passes this test,
        // while / (no parent) and /system (another prefix) hide both items.
        if ((file.getParent() != null) && mCurDir.startsWith(sStorageDir)) {
            menu.findItem(1).setVisible(true);
            if (mOldCutName != "") {
                menu.findItem(7).setVisible(true);
            } else {
                menu.findItem(7).setVisible(false);
            }
        } else {
            menu.findItem(1).setVisible(false);
            menu.findItem(7).setVisible(false);
        }
        
        menu.add(0, 2, 0, R.string.menu_settings)
        .setIcon(android.R.drawable.ic_menu_preferences);
        
        menu.add(0, 30, 0, R.string.menu_recommend)
        .setIcon(android.R.drawable.ic_menu_crop);
        
        menu.add(0, 28, 0, R.string.menu_bookmark)
        .setIcon(android.R.drawable.ic_input_get);
        
        menu.add(0, 29, 0, R.string.menu_helpabout)
        .setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 16, 0, R.string.menu_exit)
        .setIcon(R.drawable.ic_menu_close_cancel);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each showing of the menu, so New folder and Paste follow the folder and
        // clipboard as they change after the menu was first built. findItem can return null, which
        // is why each item is checked first.
        File file = new File(mCurDir);
        String sStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        MenuItem item = menu.findItem(1);
        MenuItem paste = menu.findItem(7);

        if ((file.getParent() != null) && mCurDir.startsWith(sStorageDir)) {
            if (item != null) {
                item.setVisible(true);
            }
            if (paste != null) {
                if (mOldCutName != "") {
                    paste.setVisible(true);
                } else {
                    paste.setVisible(false);
                }
            }
        } else {
            if (item != null) {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn;

        // Dispatches on the ids assigned in onCreateOptionsMenu; unknown ids return false so the
        // framework can go on handling them.
        switch (item.getItemId()) {
            case 0:
                funcUpOneLevel(false);
                bReturn = true;
                break;
            case 1:
                funcNewFolder();
                bReturn = true;
                break;
            case 2:
                FileBrowserUtils.settings(this);
                bReturn = true;
                break;
            case 3:
                FileBrowserUtils.funcAbout(this);
                bReturn = true;
                break;
            case 4:
                FileBrowserUtils.funcPartner(this);
                bReturn = true;
                break;
            case 7:
                if (mOldCutName == "") {
                    bReturn = true;
                } else {
                    // Paste copies or moves the held entry into mCurDir and then clears the
                    // clipboard, so each cut or copy is pasted once.
                    funcCutCopyFile(mCutFile, mOldCutPath, mCurDir, mOldCutName);
                    mOldCutPath = "";
                    mOldCutName = "";
                    bReturn = true;
                }
                break;
            case 11:
                funcBrowseTo(new File(mCurDir));
                bReturn = true;
                break;
            case 16:
                finish();
                bReturn = true;
                break;
            case 19:
                FileBrowserUtils.funcHelp(this);
                bReturn = true;
                break;
            case 30:
                // Dialog 6 is the recommend list built in onCreateDialog.
                showDialog(6);
                bReturn = true;
                break;
            case 28:
                FileBrowserUtils.funcBookmark(this);
                bReturn = true;
                break;
            case 29:
                FileBrowserUtils.funcHelpAbout(this);
                bReturn = true;
                break;
            case 22:
                FileBrowserUtils.funcHistory(this);
                bReturn = true;
                break;
            default:
                bReturn = false;
                break;
        }

        return bReturn;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // info.id is the adapter position and so indexes mLists directly.
        String sFileName = mLists.get((int)info.id).line1;
        File file = new File(mCurDir);
        String sStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        /* above menu only shows on the sdcard directory */
        if ((file.getParent() != null) && mCurDir.startsWith(sStorageDir)) {
            if (!sFileName.equals(getString(R.string.up_one_level))) {
                menu.add(0, 5, 0, R.string.menu_cut);
                menu.add(0, 6, 0, R.string.menu_copy);
            }
            
            if (!sFileName.equals(getString(R.string.up_one_level))) {
                menu.add(0, 12, 0, R.string.menu_rename);
                menu.add(0, 13, 0, R.string.menu_delete);
                
                if (!FileZip.isZipFile(this, sFileName)) {
                    menu.add(0, 20, 0, R.string.menu_zip);
                }
            }
        }

        /* check whether it's music file */
        if (MusicUtils.isMusicFile(this, sFileName)) {
            menu.add(0, 17, 0, R.string.menu_ringtone);
        } else if (ImageUtils.isImageFile(this, sFileName)) {
            menu.add(0, 18, 0, R.string.menu_set_as);
        }

        /* send-file only shows for existing files */
        File sendFile = new File(mCurDir + "/" + sFileName);
        // Folders and names that no longer exist fail this test, so only existing regular files
        // can be sent.
        if (sendFile.exists() && sendFile.isFile()) {
            menu.add(0, 14, 0, R.string.menu_send);
        }

        /* add bookmark always shows */
        menu.add(0, 28, 0, R.string.menu_add_bookmark);

        /* always shows except up one level */
        if (!sFileName.equals(getString(R.string.up_one_level))) {
            menu.add(0, 15, 0, R.string.menu_attribute);
        }

        menu.setHeaderTitle(getText(R.string.app_name));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
        boolean bReturn;
        String pathname, zipName;
        // Dispatches the context items. The branches that change files also clear the held cut or
        // copy, so a later paste cannot act on the earlier selection.
        switch (item.getItemId()) {
            case 6:
                // Copy and cut only record the source folder, the row name and the mode; nothing
                // on disk changes until Paste.
                mCutFile = false;
                mOldCutPath = mCurDir;
                mOldCutName = mLists.get((int)info.id).line1;
                bReturn = true;
                break;
            case 5:
                mCutFile = true;
                mOldCutPath = mCurDir;
                mOldCutName = mLists.get((int)info.id).line1;
                bReturn = true;
                break;
            case 7:
                if (mOldCutName == "") {
                    bReturn = true;
                } else {
                    funcCutCopyFile(mCutFile, mOldCutPath, mCurDir, mOldCutName);
                    mOldCutPath = "";
                    mOldCutName = "";
                    bReturn = true;
                }
                break;
            case 8:
                openFile((int)info.id);
                bReturn = true;
                break;
            case 13:
                mOldCutPath = "";
                mOldCutName = "";
                funcDeleteFile((int)info.id);
                bReturn = true;
                break;
            case 11:
                funcBrowseTo(new File(mCurDir));
                bReturn = true;
                break;
            case 12:
                mOldCutPath = "";
                mOldCutName = "";
                funcChangeFile((int)info.id);
                bReturn = true;
                break;
            case 15:
                // Attributes shows the entry's details and then falls through into the default
                // branch, which clears the held cut or copy and returns the base class result.
                String sFileName = mLists.get((int)info.id).line1;
                FileBrowserUtils.funcAttributeFile(this, mCurDir, sFileName);
                // Fall-through
            default:
                mOldCutPath = "";
                mOldCutName = "";
                bReturn = super.onContextItemSelected(item);
                break;
            case 14:
                FileBrowserUtils.funcSendFile(this, mCurDir + "/" + mLists.get((int)info.id).line1);
                bReturn = true;
                break;
            case 18:
                // Remembers the image and opens dialog 12. That dialog's choice handler rebuilds
                // the full path from mCurDir and mSelFileName when the user picks an option.
                mSelFileName = mLists.get((int)info.id).line1;
                showDialog(12);
                bReturn = true;
                break;
            case 17:
                pathname = mCurDir + "/" + mLists.get((int)info.id).line1;
                MusicUtils.setRingtone(getApplicationContext(), pathname);
                mOldCutPath = "";
                mOldCutName = "";
                bReturn = true;
                break;
            case 20:
                mOldCutPath = "";
                mOldCutName = "";
                mSelFileName = mLists.get((int)info.id).line1;
                pathname = mCurDir + "/" + mLists.get((int)info.id).line1;
                // The archive name drops a file's last extension and adds the fzip suffix. For
                // example, a.txt in /sdcard gives /sdcard/a plus the suffix, while a folder named
                // photos keeps its full name and gives /sdcard/photos plus the suffix.
                // mZipReceiver rebuilds the same name from mSelFileName when the job ends.
                zipName = pathname + getString(R.string.fzip);
                File file = new File(pathname);
                if (file.isFile()) {
                    int pos = mLists.get((int)info.id).line1.lastIndexOf(".");
                    if (pos != -1) {
                        String temp = mLists.get((int)info.id).line1.substring(0, pos);
                        zipName = mCurDir + "/" + temp + getString(R.string.fzip);
                    }
                }
                // The zip dialog is reset and shown before the worker starts, so the worker's
                // first broadcasts already have a dialog to update.
                showProcessDialog();
                mRunnable.setZipType(1);
                mRunnable.setZipFileName(zipName);
                mRunnable.setSrcOutPath(pathname);
                mRunnable.start(this);
                bReturn = true;
                break;
            case 21:
                mOldCutPath = "";
                mOldCutName = "";
                pathname = mCurDir + "/" + mLists.get((int)info.id).line1;
                // Extracts the archive into the current folder on the calling thread. Any failure
                // is only printed, and this branch does not refresh the listing.
                try {
                    FileZip.UnZipFolder(pathname, mCurDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bReturn = true;
                break;
            case 28:
                // Bookmarks the full path of the pressed row, whether it is a file or a folder.
                FileBrowserUtils.addBookmark(this, mCurDir + "/" + mLists.get((int)info.id).line1);
                bReturn = true;
                break;
        }

        return bReturn;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_ad_toolbar_all: {
                // Flips the stored toolbar-collapsed flag and applies it at once; because the flag
                // is stored in the config, the choice is kept for the next start.
                boolean bToolbarPart = FileBrowserConfig.getToolbarPart();
                bToolbarPart = (bToolbarPart == true) ? false : true;
                FileBrowserConfig.setToolbarPart(bToolbarPart);
                showHideToolbarPart(bToolbarPart);
            }
            break;
        case R.id.id_sdcard:
            // This button always goes to the file system root, where the storage entry is listed.
            funcBrowseTo(new File("/"));
            break;
        case R.id.id_back:
            // Back and forward take their path from the base class history and browse it through
            // funcBrowseTo, which adds no new history entry.
            String path = backHistory();
            funcBrowseTo(new File(path));
            break;
        case R.id.id_forward:
            path = forwardHistory();
            funcBrowseTo(new File(path));
            break;
        case R.id.id_uponelevel:
            funcUpOneLevel(false);
            break;
        case R.id.id_refresh:
            funcBrowseTo(new File(mCurDir));
            break;
        case R.id.id_sortby:
            showDialog(11);
            break;
        case R.id.id_search:
            showDialogSearchFile(mCurDir);
            break;
        case R.id.id_backup:
            FileBrowserUtils.openORinstallBackup(this, "com.hchina.backup");
            break;
        case R.id.id_ftpserver:
            FileBrowserUtils.funcftpServerActivity(this);
            break;
        case R.id.id_ftpclient:
            FileBrowserUtils.funcftpLoginActivity(this);
            break;
        case R.id.id_help:
            FileBrowserUtils.funcHelp(this);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // With the back-key setting on, Back closes the screen as usual. Otherwise it climbs one
        // folder, and only at the root does funcUpOneLevel(true) finish the activity.
        boolean bKeyBack = FileBrowserConfig.getBackkey();
        if (bKeyBack) {
            super.onBackPressed();
        } else {
            funcUpOneLevel(true);
        }
    }

    private void init()
    {
        // Binds the views and listeners, loads the saved folder, builds the reusable dialogs and
        // the adapter, and picks list or grid. It then copies the sort and display settings into
        // the base fields and finally lists the folder and puts it into the history.
        mLayoutMain = (RelativeLayout)findViewById(R.id.id_main);
        mToolbarAll = (LinearLayout)findViewById(R.id.id_ad_toolbar_all);
        mToolbarScroll = (HorizontalScrollView) findViewById(R.id.id_toolbar_scroll);
        mImageUpdown = (ImageView)findViewById(R.id.id_updown_image);
        mPathView = (TextViewTicker)findViewById(R.id.id_pathname);
        
        mToolbarAll.setOnClickListener(this);
        
        ((ImageButton)findViewById(R.id.id_sdcard)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.id_back)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.id_forward)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.id_uponelevel)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.id_refresh)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.id_sortby)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.id_search)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.id_backup)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.id_ftpserver)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.id_ftpclient)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.id_help)).setOnClickListener(this);
        
        // This shows the initial "/", which funcBrowseTo overwrites once mCurDir has been loaded
        // on the line below.
        mPathView.setText(mCurDir);
        mPathView.setFocusable(true);
        mCurDir = FileBrowserConfig.getFilePath();

        // On a search launch this finishes the activity, but finish does not return early, so the
        // rest of init still runs.
        handleIntent(this.getIntent());

        mDlgDelete = new DialogBoxDialog(this, mDlgDeleteListener, android.R.style.Theme_Dialog, 
                DialogBoxDialog.ID_OKCANCEL, getString(R.string.delete_confirm));
        mDlgChange = new DialogChangeFile(this, mDlgChangeListener, android.R.style.Theme_Dialog, 
                2, getString(R.string.change_filename));
        mDlgSearch = new DialogSearchFile(this, mDlgSearchListener, android.R.style.Theme_Dialog, 
                2, getString(R.string.search_hint));
        mDlgProgress = new ScanProgressDialog(this, mDlgProgressListener, 
                android.R.style.Theme_Dialog, getString(R.string.app_name));
        mDlgZip = new ScanProgressDialog(this, mDialogScanProgressListener, 
                android.R.style.Theme_Dialog,  (String)getText(R.string.zip_name));

        // A single adapter serves both the list and the grid.
        mAdapter = new MyAdapter(this);
        
        switchView(FileBrowserConfig.getViewType());
        
        // These copies are the settings the current listing was built with; onActivityResult
        // compares fresh config values against them to decide how much to redo.
        mSort = FileBrowserConfig.getSortByType();
        mAscending = FileBrowserConfig.getSortAscend();
        mChangeSize = FileBrowserConfig.getChangeSize();
        mFolderType = FileBrowserConfig.getFolderType();
        mViewType = FileBrowserConfig.getViewType();
        FileBrowserUtils.mbDivider = FileBrowserConfig.getDivider();

        funcBrowseTo(new File(mCurDir));
        addHistory(mCurDir);
    }
    
    private void switchView(int type)
    {
        // View type 3 means grid and any other value means list. The grid is inflated once and
        // placed between the toolbar and the ads area. The list is only hidden, because it belongs
        // to the list activity. Switching back to the list removes the grid and drops the
        // reference, so the next switch to the grid builds a new one.
        switch (type) {
        case 3:
            mListView = getListView();
            mListView.setVisibility(View.GONE);
            if (mGridView == null) {
                mGridView = 
                    (GridView)LayoutInflater.from(this).inflate(R.layout.girdview_list, null).findViewById(R.id.gridview);
                try {
                    RelativeLayout.LayoutParams params = 
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    params.addRule(RelativeLayout.ABOVE, R.id.id_ads);
                    params.addRule(RelativeLayout.BELOW, R.id.id_ad_toolbar_all);
                    mLayoutMain.addView(mGridView, params);
                } catch (IllegalStateException e) {}
            }
            mGridView.setOnCreateContextMenuListener(this);
            mGridView.setTextFilterEnabled(true);
            mGridView.setOnItemClickListener(mGridListener);
            mGridView.setAdapter(mAdapter);
            FileBrowserUtils.updateColor(this, mLayoutMain, mGridView);
            break;
        default:
            mLayoutMain.removeView(mGridView);
            mGridView = null;

            mListView = getListView();
            mListView.setVisibility(View.VISIBLE);
            mListView.setOnCreateContextMenuListener(this);
            mListView.setTextFilterEnabled(true);
            setListAdapter(mAdapter);
            FileBrowserUtils.updateColor(this, mListView);
            break;
        }
        
        showHideToolbarPart(FileBrowserConfig.getToolbarPart());
    }
    
    private void viewInvalidate()
    {
        // Redraws whichever view the stored view type marks as active, without rebinding the
        // adapter. It relies on switchView having created the grid whenever the type is 3.
        if (FileBrowserConfig.getViewType() != 3) {
            mListView.invalidateViews();
        } else {
            mGridView.invalidateViews();
        }
    }

    private void showHideToolbarPart(boolean part)
    {
        // When part is true the scrolling toolbar row is collapsed. Each state shows the opposite
        // arrow, and the toolbar position setting swaps the pair: with the position flag set,
        // collapsed shows the down arrow and expanded shows the up arrow, and with it unset both
        // are flipped.
        if (part) {
            mToolbarScroll.setVisibility(View.GONE);
            if (FileBrowserConfig.getToolbarPos()) {
                mImageUpdown.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_down_arrow));
            } else {
                mImageUpdown.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_up_arrow));
            }
        } else {
            try {
                mToolbarScroll.setVisibility(View.VISIBLE);
                if (FileBrowserConfig.getToolbarPos()) {
                    mImageUpdown.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_up_arrow));
                } else {
                    mImageUpdown.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_down_arrow));
                }
            } catch (IllegalStateException e) {}
        }
    }

    private void funcBrowseTo(File directory) {
        // A folder becomes mCurDir and is re-listed, and the adapter is attached again. A file is
        // opened without changing mCurDir. A path that is neither, such as a folder on a removed
        // card, falls back to "/". No history is added here; callers do that when they need it.
        if (directory.isDirectory()) {
            mCurDir = directory.getAbsolutePath().toString();
            if (mPathView != null) {
                mPathView.setText(mCurDir);
            }
            funcFill(directory.listFiles());
            if (FileBrowserConfig.getViewType() != 3) {
                this.setListAdapter(mAdapter);
            } else {
                mGridView.setAdapter(mAdapter);
            }

        } else if (directory.isFile()) {
            funcOpenFile(directory);
        } else {
            funcBrowseTo(new File("/"));
        }
    }

    /** Shows a bookmarked folder, or opens a bookmarked file. */
    void browseTo(String path) {
        // Records mCurDir instead of the path given, so for a bookmarked file the history gets the
        // folder that stays shown.
        funcBrowseTo(new File(path));
        addHistory(mCurDir);
    }

    private void funcFillUpdate(File directory) {
        // Takes the same three branches as funcBrowseTo, but after re-listing it only redraws the
        // current view instead of attaching the adapter again. onActivityResult uses it when
        // settings change while staying in the same folder.
        if (directory.isDirectory()) {
            mCurDir = directory.getAbsolutePath().toString();
            if (mPathView != null) {
                mPathView.setText(mCurDir);
            }
            funcFill(directory.listFiles());
            viewInvalidate();
        } else if (directory.isFile()) {
            funcOpenFile(directory);
        } else {
            funcFillUpdate(new File("/"));
        }
    }

    private void openFile(int nSelItemId) {
        // Same up-one-level and open rules as a row click, but without adding history.
        String sFileName = mLists.get(nSelItemId).line1;
        if (sFileName.equals(getString(R.string.up_one_level))) {
            funcUpOneLevel(false);
        } else {
            File file = new File(mCurDir + "/" + mLists.get(nSelItemId).line1);
            funcBrowseTo(file);
        }
    }

    private void funcUpOneLevel(boolean bBackKey) {
        // Moves to the parent of mCurDir and records it in the history. At the root there is no
        // parent: a call from the Back key then finishes the activity, and a call from the toolbar
        // or menu does nothing.
        File file = new File(mCurDir);
        if (file.getParent() != null) {
            funcBrowseTo(file.getParentFile());

            if (file.getParentFile().isDirectory()) {
                addHistory(file.getParentFile().getAbsolutePath().toString());
            }
            
            if (FileBrowserConfig.getViewType() != 3) {
                this.setListAdapter(mAdapter);
            } else {
                mGridView.setAdapter(mAdapter);
            }
        } else {
            if (bBackKey) {
                finish();
            }
        }
    }
    
    private void funcOpenFile(File file) {
        // Stores the opened file's name in mSelFileName, then hands the file to openFiles in the
        // base class.
        mSelFileName = file.getName();
        openFiles(file);
    }

    private void funcNewFolder()
    {
        // FileOperator creates the folder, using the menu label as the name. A null result means
        // nothing was created and the list is left as it is. Otherwise the new row is added and
        // the list is re-sorted in memory instead of re-reading the folder.
        File file = mOperator.newFolder(this, mCurDir,
                getString(R.string.menu_new_folder));
        if (file != null) {
            addItem(file);

            sortCollection(mLists, mSort, mAscending);
            viewInvalidate();
        }
    }

    private void addItem(File currentFile)
    {
        // Turns one File into a RecordItem and appends it without sorting, so callers sort
        // afterwards. Hidden entries are skipped unless FileBrowserConfig.getHideFile returns
        // true. mFileType is 1 for files, 2 for ordinary folders and 3 for the storage entry at
        // the top level, which shows card space instead of a date.
        if (currentFile == null) {
            return;
        }

        if (!currentFile.isHidden() || FileBrowserConfig.getHideFile()) {
            // parent is the grandparent path, and it is null only for entries directly under "/".
            // For example, /sdcard has parent "/" and no grandparent; together with the name test
            // against the storage folder's name, this is how the storage entry is recognised.
            String parent = currentFile.getParentFile().getParent();
            String sStorageDir = Environment.getExternalStorageDirectory().getName();
            RecordItem item = new RecordItem();

            if (currentFile.isDirectory()) {
                File[] files = currentFile.listFiles();
                String folderPath = currentFile.getName().replaceFirst("/", "");
                if ((parent == null) && folderPath.startsWith(sStorageDir)) {
                    item.nResId = R.drawable.fdevice;
                } else {
                    if ((files == null) || (files.length == 0)) {
                        item.nResId = FileResource.getFolderType(FileBrowserConfig.getFolderType());
                    } else {
                        item.nResId = FileResource.getFolderHasFile(FileBrowserConfig.getFolderType());
                    }
                }
                // In view type 2 each folder row also shows how many subfolders and files it
                // holds, which costs one extra listing per folder. Entries that are neither a
                // folder nor a file are not counted, and an unreadable folder counts as 0 and 0.
                if (FileBrowserConfig.getViewType() == 2) {
                    item.mSubFolder = 0;
                    item.mSubFiles = 0;
                    if (files != null) {
                        for (File file : files) {
                            if (file.isDirectory()) {
                                item.mSubFolder++;
                            } else if (file.isFile()) {
                                item.mSubFiles++;
                            }
                        }
                    }
                }
            } else {
                item.nResId = FileResource.getFileIcon(currentFile);
            }
 
            // The row name is the part of the path after the parent folder. For example,
            // /mnt/sdcard/a.txt with parent /mnt/sdcard (length 11) gives "/a.txt", and dropping
            // the first slash leaves "a.txt".
            int pathLength = currentFile.getParentFile().getAbsolutePath().length();
            String fileName = currentFile.getAbsolutePath().substring(pathLength).replaceFirst("/", "");
            
            if (currentFile.isDirectory()) {
                String sfileName = currentFile.getName().replaceFirst("/", "");
                if ((parent == null) && sfileName.startsWith(sStorageDir)) {
                    item.mFileType = 3;
                    // The storage row keeps its full path as its name, and its second line shows
                    // either the no-card text or the card size.
                    item.line1 = currentFile.getPath();
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
                        item.line2 = getString(R.string.no_sdcard);
                    } else {
                        item.line2 = FileBrowserUtils.funcShowCardSize(this);
                    }
                } else {
                    long lLastModifyDate = currentFile.lastModified();
                    String sDateTime = Datetime.longToDateString("yyyy/MM/dd", lLastModifyDate);
                    item.mFileType = 2;
                    item.line1 = fileName;
                    item.line2 = sDateTime;
                    item.mFileDate = lLastModifyDate;
                    item.mFileSize = currentFile.length();
                    // The permission text is a type letter followed by read and write flags, for
                    // example "drw" for a writable folder or "-r-" for a read-only file.
                    item.mPermission = "d";
                    if (currentFile.canRead()) {
                        item.mPermission += "r";
                    } else {
                        item.mPermission += "-";
                    }
                    if (currentFile.canWrite()) {
                        item.mPermission += "w";
                    } else {
                        item.mPermission += "-";
                    }
                }
            } else {
                item.mFileType = 1;
                item.line1 = fileName;
                item.line2 = FileBrowserUtils.funcGetFileSize(currentFile);
                item.mFileDate = currentFile.lastModified();
                item.mFileSize = currentFile.length();
                item.mPermission = "-";
                if (currentFile.canRead()) {
                    item.mPermission += "r";
                } else {
                    item.mPermission += "-";
                }
                if (currentFile.canWrite()) {
                    item.mPermission += "w";
                } else {
                    item.mPermission += "-";
                }
            }
    
            mLists.add(item);
        }
    }

    private void funcCutCopyFile(boolean bCut, String sOldPath, String sNewPath, String sFileName)
    {
        // Queues a move (operator code 2, dialog type 1) or a copy (operator code 3, dialog type
        // 2) of sFileName from sOldPath into sNewPath. Nothing happens when both folders are the
        // same or the source no longer exists. mSelFileName is set so the completion broadcast can
        // add the new row.
        String sOldFileName = sOldPath + "/" + sFileName;
        String sNewFileName = sNewPath + "/" + sFileName;

        if (!sOldPath.equals(sNewPath)) {
            File file = new File(sOldFileName);
            if (file.exists()) {
                // A target inside the source is refused, since a folder cannot be copied into
                // itself.
                if (sNewFileName.startsWith(sOldFileName + "/")) {
                    Toast.makeText(this, getText(R.string.files_warning_copycut), Toast.LENGTH_LONG).show();
                } else {
                    mSelFileName = sFileName;
                    if (bCut) {
                        showDialogProgress(1);
                        mOperator.SendMsgOperator(sOldFileName, sNewFileName, 2);
                    } else {
                        showDialogProgress(2);
                        mOperator.SendMsgOperator(sOldFileName, sNewFileName, 3);
                    }
                }
            }
        }
    }

    private void funcDeleteFile(int nSelItemId)
    {
        // Only asks for confirmation; the delete itself is started by mDlgDeleteListener, which
        // reads mSelFileName.
        mSelFileName = mLists.get(nSelItemId).line1;
        showDialogDelete(mSelFileName);
    }

    private void funcChangeFile(int nSelItemId)
    {
        // Fills in the rename dialog; mDlgChangeListener performs the rename and reads
        // mSelFileName.
        mSelFileName = mLists.get(nSelItemId).line1;

        showDialogChangeFile(mSelFileName);
    }

    private void funcFill(File[] files) {
        // Rebuilds mLists from a folder listing: an up-one-level row first unless mCurDir is the
        // root, then one row per accepted entry, then a sort. The up row is recognised elsewhere
        // by its label, and its second line shows the current folder's name. A null listing, as
        // for an unreadable folder, leaves only the up row and skips the sort.
        SleepThread();
        
        mLists.clear();

        File file = new File(mCurDir);
        if (file.getParent() != null) {
            String sUpward = file.getName();
            RecordItem item =  new RecordItem();
            item.line1 = getString(R.string.up_one_level);
            item.line2 = sUpward;
            item.nResId = FileResource.getFolderUpLevel(FileBrowserConfig.getFolderType());
            item.mFileType =  3;
            mLists.add(item);
        }

        if (files != null) {
            for (File currentFile : files) {
                addItem(currentFile);
            }
            sortCollection(mLists, mSort, mAscending);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 re-applies the display settings: view type, sort order, item size, folder
        // icons and toolbar arrow. A size change re-lists through funcBrowseTo so rows are
        // inflated at the new size. Otherwise the folder is re-listed in place, after updating the
        // remembered icon style and view type when either changed. Requests 2 and 3 just re-list
        // the current folder.
        switch (requestCode) {
            case 1: {
                switchView(FileBrowserConfig.getViewType());
                
                if ((FileBrowserConfig.getSortByType() != mSort)
                        || (FileBrowserConfig.getSortAscend() != mAscending)) {
                    int sortby = FileBrowserConfig.getSortByType();
                    boolean ascend = FileBrowserConfig.getSortAscend();
                    sortCollection(mLists, sortby, ascend);
                }
                if (FileBrowserConfig.getChangeSize() != mChangeSize) {
                    mChangeSize = FileBrowserConfig.getChangeSize();
                    funcBrowseTo(new File(mCurDir));
                } else {
                    if ((FileBrowserConfig.getFolderType() == mFolderType)
                            && (FileBrowserConfig.getViewType() == mViewType)) {
                        // Re-listed, not only redrawn, so the hidden-files setting applies too.
                        funcFillUpdate(new File(mCurDir));
                    } else {
                        mViewType = FileBrowserConfig.getViewType();
                        mFolderType = FileBrowserConfig.getFolderType();
                        funcFillUpdate(new File(mCurDir));
                    }
                }
                
                FileBrowserConfig.getToolbarPos();
                boolean bToolbarPart = FileBrowserConfig.getToolbarPart();
                // A collapsed toolbar goes through showHideToolbarPart; an expanded one only gets
                // its arrow image updated here.
                if (bToolbarPart) {
                    showHideToolbarPart(true);
                } else {
                    if (FileBrowserConfig.getToolbarPos()) {
                        mImageUpdown.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_up_arrow));
                    } else {
                        mImageUpdown.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_down_arrow));
                    }
                }
            }
            break;
        case 2:
        case 3:
            funcBrowseTo(new File(mCurDir));
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dlg = null;
        // Builds the managed dialogs by id: 5 is file information, 6 the recommend list, 11 the
        // sort order and 12 set image as. The framework keeps a dialog after it is first created,
        // so any text that depends on the selected file must also be set in onPrepareDialog.
        switch (id) {
            case 5: {
                String format = getString(R.string.information_content);
                String sMessage = String.format(format, mSelFileName);
                dlg = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(mSelFileName).setMessage(sMessage).setPositiveButton(
                                R.string.Ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Nothing to do
                                    }
                        }).create();
            }
            break;

            case 6:
                dlg = new AlertDialog.Builder(this).setTitle(R.string.menu_recommend).setItems(
                        R.array.list_recommend,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showRecommend(which);
                            }
                        }).create();
                break;

            case 11:
                // Picking a sort field only saves it; the ascend or descend button then applies it
                // to mLists and redraws. The checked item starts at mSort.
                dlg = new AlertDialog.Builder(this).setIcon(R.drawable.f_sortby).setTitle(
                        R.string.files_sortby_title).setSingleChoiceItems(R.array.file_sortby,
                        mSort, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                FileBrowserConfig.setSortByType(whichButton);
                            }
                        }
                ).setPositiveButton(R.string.files_sortby_ascend, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        int sortby = FileBrowserConfig.getSortByType();
                                        FileBrowserConfig.setSortAscend(true);
                                        sortCollection(mLists, sortby, true);
                                        viewInvalidate();
                                    }
                                }
                ).setNegativeButton(R.string.files_sortby_descend, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                int sortby = FileBrowserConfig.getSortByType();
                                FileBrowserConfig.setSortAscend(false);
                                sortCollection(mLists, sortby, false);
                                viewInvalidate();
                            }
                        }).create();
                break;
                
            case 12:
                dlg = new AlertDialog.Builder(this).setIcon(R.drawable.f_setting_image).setTitle(
                        R.string.menu_set_as).setSingleChoiceItems(R.array.setting_image,
                        0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String pathname = mCurDir + "/" + mSelFileName;
                                // Choice 0 uses the image as the list background, and any other
                                // choice sets it as a contact picture; the dialog closes after
                                // either.
                                switch (whichButton) {
                                case 0:
                                    FileBrowserUtils.updateBackground(FileBrowser.this, mListView, pathname);
                                    break;
                                case 1:
                                default:
                                    FileBrowserUtils.setContactPicture(FileBrowser.this, pathname);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Nothing to do
                            }
                        }).create();
                break;
        }
        return dlg;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Refreshes the reused information dialog with the current mSelFileName each time it is
        // shown, because onCreateDialog ran only for the first showing.
        switch (id) {
            case 5: {
                String format = getString(R.string.information_content);
                String sMessage = String.format(format, mSelFileName);
                AlertDialog builder = (AlertDialog) dialog;
                builder.setTitle(mSelFileName);
                builder.setMessage(sMessage);
            }
            break;
        }
    }

    private void showProcessDialog()
    {
        // Clears the zip dialog's text and position before each run, since the same dialog object
        // is reused.
        mDlgZip.setDialogMessage("");
        mDlgZip.setDialogCurrentTotal("");
        mDlgZip.setDialogPositionNull();
        mDlgZip.startThread();
        mDlgZip.show();
    }

    private void showDialogProgress(int type)
    {
        // Resets and shows the operation dialog and stores its type (1 cut, 2 copy, 3 delete),
        // which mDlgProgressListener reads back when the user presses OK.
        if (mDlgProgress != null) {
            showDialogTitle(getString(R.string.files_count));
            mDlgProgress.setDialogType(type);
            mDlgProgress.setDialogMessage("");
            mDlgProgress.setDialogCurrentTotal("");
            mDlgProgress.setDialogPositionNull();
            mDlgProgress.startThread();
            mDlgProgress.show();
        }
    }

    private void showDialogTitle(String title)
    {
        if (mDlgProgress != null) {
            mDlgProgress.setDialogTitle(title);
        }
    }

    private void showDialogProgressContent(String content)
    {
        if ((mDlgProgress != null) || !content.equals("")) {
            mDlgProgress.setDialogMessage(content);
        }
    }

    private void showDialogChangeFile(String content)
    {
        if (mDlgChange != null) {
            mDlgChange.setDialogFileName(content);
            mDlgChange.show();
        }
    }

    private void showDialogSearchFile(String content)
    {
        if (mDlgSearch != null) {
            mDlgSearch.setDialogDirectory(content);
            mDlgSearch.show();
        }
    }

    private void showDialogDelete(String content)
    {
        if (mDlgDelete != null) {
            // Formats the name into the delete_content text before showing the reusable
            // confirmation box.
            String format = getString(R.string.delete_content);
            String message = String.format(format, content);
            mDlgDelete.setDialogMessage(message);
            mDlgDelete.show();
        }
    }

    /**
     * Adapter over mLists for both views. getView reads the view type, item size, colour and
     * thumbnail settings from FileBrowserConfig on every call.
     */
    public class MyAdapter extends BaseAdapter 
    {
        private Context mcontext = null;
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.mcontext = context;
            inflater = LayoutInflater.from(mcontext);
        }

        @Override
        public int getCount() {
            return mLists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Ids are positions, which the click and context-menu handlers rely on to index mLists.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RecordItem item = mLists.get(position);

            if (item == null) {
                return null;
            }

            final ViewHolders holder;

            // A new row layout is chosen by view type (3 for grid, otherwise list) and item size
            // (0 small, 2 large, anything else normal). A recycled view keeps the layout it was
            // first inflated with.
            if (convertView == null) {
                holder = new ViewHolders();

                if (FileBrowserConfig.getViewType() == 3) {
                    if (FileBrowserConfig.getChangeSize() == 0) {
                        convertView = inflater.inflate(R.layout.girdview_picker_item_small, null);
                    } else if (FileBrowserConfig.getChangeSize() == 2) {
                        convertView = inflater.inflate(R.layout.girdview_picker_item_large, null);
                    } else {
                        convertView = inflater.inflate(R.layout.girdview_picker_item, null);
                    }
                    holder.image = (ImageView) convertView.findViewById(R.id.pictures);
                    holder.line1 = (TextView) convertView.findViewById(R.id.line1);
                    holder.line2 = (TextView) convertView.findViewById(R.id.line2);
                } else {
                    if (FileBrowserConfig.getChangeSize() == 0) {
                        convertView = inflater.inflate(R.layout.task_picker_item_small, null);
                    } else if (FileBrowserConfig.getChangeSize() == 2) {
                        convertView = inflater.inflate(R.layout.task_picker_item_large, null);
                    } else {
                        convertView = inflater.inflate(R.layout.task_picker_item, null);
                    }
                    holder.image = (ImageView) convertView.findViewById(R.id.pictures);
                    holder.line1 = (TextView) convertView.findViewById(R.id.line1);
                    holder.line2 = (TextView) convertView.findViewById(R.id.line2);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }

            // The first row has the first slash removed from its displayed name.
            if (position == 0) {
                holder.line1.setText(item.line1.replaceFirst("/", ""));
            } else {
                holder.line1.setText(item.line1);
            }
            holder.line1.setTextColor(FileBrowserUtils.mFontColor);
            holder.image.setImageDrawable(getResources().getDrawable(item.nResId));
            if (FileBrowserConfig.getViewType() != 3) {

                // Detail view types 1 and 2 build a longer second line. Files show size,
                // yyyy/MM/dd date and permissions, joined by " | ". Folders show date and
                // permissions in type 1, and in type 2 these are prefixed with the subfolder and
                // file counts. Other rows and other list types show line2 as stored.
                if (FileBrowserConfig.getViewType() == 1
                        || FileBrowserConfig.getViewType() == 2) {
                    if (item.mFileType == 1) {
                        String sDateTime = Datetime.longToDateString("yyyy/MM/dd", item.mFileDate);
                        holder.line2.setText(item.line2 + " | " + sDateTime + " | " + item.mPermission);
                    } else if (item.mFileType == 2) {
                        
                        if (FileBrowserConfig.getViewType() == 1) {
                            holder.line2.setText(item.line2 + " | " + item.mPermission);
                        } else {
                            StringBuffer text = new StringBuffer();
                            text.append(getString(R.string.folders)).append("(")
                                    .append(item.mSubFolder).append("), ");
                            text.append(getString(R.string.files)).append("(")
                                    .append(item.mSubFiles).append(") | ");
                            text.append(item.line2 + " | " + item.mPermission);
                            holder.line2.setText(text.toString());
                        }
                    } else {
                        holder.line2.setText(item.line2);
                    }
                } else {
                    holder.line2.setText(item.line2);
                }
                
                holder.line2.setVisibility(View.VISIBLE);
                if (FileBrowserConfig.getSecondLineFontColor()) {
                    holder.line2.setTextColor(Color.GRAY);
                } else {
                    holder.line2.setTextColor(FileBrowserUtils.mFontColor);
                }
            } else {
                holder.line2.setVisibility(View.GONE);
            }

            // With thumbnails on, image files and names ending in the fapk suffix get their icon
            // replaced by a background thread, using mode 1 for images and mode 4 for packages on
            // the full path. A new thread is started each time such a row is bound.
            if ((item.mFileType == 1)
                    && FileBrowserConfig.getThumbnail()) {
                
                if (ImageUtils.isImageFile(this.mcontext, item.line1)) {
                    
                    UpdateImageThread thread;
                    thread = new UpdateImageThread();
                    thread.setImageView(mcontext, 1,
                            holder.image, mCurDir + "/" + item.line1);
                    thread.start();
                    
                } else if (item.line1.toLowerCase().endsWith(mcontext.getString(R.string.fapk))) {
                    UpdateImageThread thread;
                    thread = new UpdateImageThread();
                    thread.setImageView(mcontext, 4,
                            holder.image, mCurDir + "/" + item.line1);
                    thread.start();
                }
            }

            return convertView;
        }
    }

    /**
     * Receives FileOperator progress. On the main action, value over total is scaled to 0..1000
     * for the dialog. Reaching 1000 ends the operation and patches mLists: delete removes the row,
     * copy or move adds it if it is missing, and any other command re-lists the folder. The
     * command then sets the dialog title and message. The image action removes the row of an image
     * that another screen deleted.
     */
    public BroadcastReceiver mFile = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String command = intent.getStringExtra("command");
            int value = intent.getIntExtra("value", 0);
            int total = intent.getIntExtra("total", 1000);
            
            if (action.equals("zenlanor.huizhong.FileBrowser.action")) {
                // A total of zero means there is nothing to process, so the dialog closes without
                // touching the list.
                if (total == 0) {
                    mDlgProgress.dismiss();
                    mOperator.removeMsgOperator();
                } else {
                    // Progress is scaled to thousandths: 3 of 12 gives 3*1000/12 = 250, and 12 of
                    // 12 gives 1000, which completes the operation.
                    int nPosition = value * 1000 / total;
                    mDlgProgress.setDialogCurrentTotal(value + "/" + total);
                    mDlgProgress.setDialogPosition(nPosition);
                    if (nPosition >= 1000) {
                        mDlgProgress.dismiss();
                        mOperator.removeMsgOperator();
                        if (command.equals("zenlanor.huizhong.FileBrowser.FILE_DELE")) {
                            delItem(mSelFileName, true);
                        } else if (command.equals("zenlanor.huizhong.FileBrowser.FILE_COPY")
                                || command.equals("zenlanor.huizhong.FileBrowser.FILE_MOVE")) {
                            if (!foundItem(mSelFileName)) {
                                addItemRefresh(mCurDir + "/" + mSelFileName);
                            }
                        } else {
                            funcBrowseTo(new File(mCurDir));
                        }
                    }
                }

                // This runs for every message, including the final one, so the title names the
                // current operation and the message the file being processed.
                if (command.equals("zenlanor.huizhong.FileBrowser.FILE_MOVE")) {
                    showDialogTitle(getString(R.string.files_move));
                    String name = intent.getStringExtra("FileName");
                    showDialogProgressContent(name);
                } else if (command.equals("zenlanor.huizhong.FileBrowser.FILE_COPY")) {
                    showDialogTitle(getString(R.string.files_copy));
                    String name = intent.getStringExtra("FileName");
                    showDialogProgressContent(name);
                } else if (command.equals("zenlanor.huizhong.FileBrowser.FILE_DELE")) {
                    showDialogTitle(getString(R.string.files_delete));
                    String name = intent.getStringExtra("FileName");
                    showDialogProgressContent(name);
                } else if (command.equals("zenlanor.huizhong.FileBrowser.FILE_TOTAL")) {
                    String message = getString(R.string.files_totals) + total;
                    showDialogProgressContent(message);
                } else if (command.equals("zenlanor.huizhong.FileBrowser.FILE_ERROR")) {
                    String name = intent.getStringExtra("FileName");
                    // An error with a non-empty name is shown, and the queued operation is
                    // removed.
                    if (!name.equals("")) {
                        String message = getString(R.string.files_error) + name;
                        showDialogProgressContent(message);
                        mOperator.removeMsgOperator();
                    }
                }
            } else if (action.equals("zenlanor.huizhong.FileBrowser.image.action")) {
                if (command.equals("zenlanor.huizhong.FileBrowser.FILE_DELE")) {
                    synchronized (mLists) {
                        String name = intent.getStringExtra("FileName");
                        int pos = 0;
                        for (RecordItem item : mLists) {
                            // Image deletions report a full path, matched against the current
                            // directory joined to the row name.
                            if (name.equals(mCurDir + "/" + item.line1)) {
                                mLists.remove(pos);
                                viewInvalidate();
                                break;
                            }
                            pos++;
                        }
                    }
                }
            }
        }
    };

    /**
     * Drives mDlgZip for zip jobs. Start sets position 0, finish or cancel sets 1000 and adds the
     * archive row, and progress passes on the worker's position and counts. For unzip, finish or
     * cancel adds a row for the folder named after the archive without its last extension, so
     * pics.zip gives pics.
     */
    public BroadcastReceiver mZipReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String command = intent.getStringExtra("command");
            if (action.equals("zenlanor.huizhong.zip")) {
                String zipname = "";
                // An unrecognised command leaves the position at 1000 and the message empty.
                int position = 1000;
                if ("zenlanor.huizhong.zip_start".equals(command)) {
                    position = 0;
                } else if ("zenlanor.huizhong.zip_finish".equals(command) 
                        || "zenlanor.huizhong.zip_cancel".equals(command)) {
                    position = 1000;
                    String temp = mSelFileName;
                    String pathname = mCurDir + "/" + mSelFileName;
                    String zipName = pathname + getString(R.string.fzip);
                    File file = new File(pathname);
                    if (file.isFile()) {
                        int pos = mSelFileName.lastIndexOf(".");
                        if (pos != -1) {
                            temp = mSelFileName.substring(0, pos);
                            zipName = mCurDir + "/" + temp + getString(R.string.fzip);
                        }
                    }
                    
                    // temp becomes the archive's row name, built the same way as zipName, so
                    // foundItem checks the same name that addItemRefresh would add.
                    temp += (getString(R.string.fzip));
                    if (!foundItem(temp)) {
                        addItemRefresh(zipName);
                    }
                } else if ("zenlanor.huizhong.zip_progress".equals(command)) {
                    zipname = intent.getStringExtra("zip_current_name");
                    position = intent.getIntExtra("zip_progress", 0);
                    int current = intent.getIntExtra("zip_current_value", 0);
                    int total = intent.getIntExtra("zip_total_value", 1);
                    // A total of 0 skips the count text, and the position and message are still
                    // updated below.
                    if (total != 0 && mDlgZip != null) {
                        mDlgZip.setDialogCurrentTotal(current + "/" +total);
                    }
                }
                if (mDlgZip != null) {
                    mDlgZip.setDialogPosition(position);
                    mDlgZip.setDialogMessage(zipname);
                }
            } else if (action.equals("zenlanor.huizhong.unzip")) {
                if ("zenlanor.huizhong.zip_finish".equals(command)
                        || "zenlanor.huizhong.zip_cancel".equals(command)) {
                    String temp = mSelFileName;
                    int pos = mSelFileName.lastIndexOf(".");
                    if (pos != -1) {
                        temp = mSelFileName.substring(0, pos);
                    }
                    if (!foundItem(temp)) {
                        addItemRefresh(mCurDir + "/" + temp);
                    }
                }
            }
        }
    };

    /**
     * Grid counterpart of onListItemClick, with the same id-as-index and history rules.
     */
    AdapterView.OnItemClickListener mGridListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
            int nSelItemId = (int) id;
            String sFileName = mLists.get(nSelItemId).line1;
            if (sFileName.equals(getString(R.string.up_one_level))) {
                funcUpOneLevel(false);
            } else {
                File file = new File(mCurDir + "/" + mLists.get(nSelItemId).line1);
                funcBrowseTo(file);
                
                if (file.isDirectory()) {
                    addHistory(file.getAbsolutePath().toString());
                }
            }
        }
    };

    private ScanProgressDialog.OnDialogScanProgressListener mDialogScanProgressListener 
    = new ScanProgressDialog.OnDialogScanProgressListener() {

        @Override
        public void onClickOk(View v) {
            // OK on the zip dialog stops the zip worker.
            mRunnable.stop();
        }
    };

    private ScanProgressDialog.OnDialogScanProgressListener mDlgProgressListener 
    = new ScanProgressDialog.OnDialogScanProgressListener() {

        @Override
        public void onClickOk(View v) {
            // OK on the operation dialog removes the queued operation; for a cut or copy it then
            // adds the target row to the current folder if that row is missing and the entry
            // exists.
            int nType = mDlgProgress.getDialogType();
            mOperator.removeMsgOperator();
            
            /* dialog type 1 is cut, 2 is copy */
            if (nType == 1 || nType == 2) {
                if (!foundItem(mSelFileName)) {
                    addItemRefresh(mCurDir + "/" + mSelFileName);
                }
            }
        }
    };

    private DialogChangeFile.OnDialogBoxDialogListener mDlgChangeListener 
    = new DialogChangeFile.OnDialogBoxDialogListener() {

        @Override
        public void onClickOk(View v) {
            // Renames within mCurDir. On success the old row, named by mSelFileName as set by
            // funcChangeFile, is dropped without a redraw, and the new row is added, sorted and
            // drawn by addItemRefresh. On failure the list is unchanged, and the dialog closes
            // either way.
            String oldName = mDlgChange.getOldName();
            String newName = mDlgChange.getNewName();
            
            if (FileOperator.changeFileFolder(mCurDir + "/" + oldName, mCurDir + "/" + newName)) {
                delItem(mSelFileName, false);
                addItemRefresh(mCurDir + "/" + newName);
            }
            mDlgChange.dismiss();
        }
    };

    private DialogSearchFile.OnDialogBoxDialogListener mDlgSearchListener 
    = new DialogSearchFile.OnDialogBoxDialogListener() {

        @Override
        public void onClickOk(View v) {
            // Starts a search under the current folder with the typed key, handing the work to
            // QueryFileService.
            String search = mDlgSearch.getSearchKey();
            QueryFileService.queryFileStartService(FileBrowser.this,
                    mCurDir, search);
            mDlgSearch.dismiss();
        }
    };

    private DialogBoxDialog.OnDialogBoxDialogListener mDlgDeleteListener 
    = new DialogBoxDialog.OnDialogBoxDialogListener() {

        @Override
        public void onClickOk(View v) {
            // The listener fires for both buttons, so the Cancel id is checked first. Any other
            // button queues the delete as operator code 4, with an empty target, under dialog type
            // 3, and mFile removes the row when the operation completes.
            if (v.getId() == R.id.ButtonCancel) {
                // Nothing to do
            } else {
                String sPathname = mCurDir + "/" + mSelFileName;

                showDialogProgress(3);
                mOperator.SendMsgOperator(sPathname, "", 4);
            }

            mDlgDelete.dismiss();
        }
    };
}
