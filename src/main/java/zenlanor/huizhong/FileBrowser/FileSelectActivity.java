package zenlanor.huizhong.FileBrowser;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.datetime.Datetime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * Lets the user pick a file or a folder from the storage and
 * returns the selection as the activity result.
 */
public class FileSelectActivity extends ListActivity 
                                implements View.OnClickListener, FileBrowserUtils.Defs {    
	// menu
	public static final int 	MENU_ABOUT = 0;
	
	// file & dialog type
	public static final int 	FILE_FILES = 1;				// file only
	/**
	 * These values are both the selection modes passed in CONTENT_TYPE and the mFileType of each
	 * list row; FILE_UP marks the "up one level" row and the storage entries listed at "/".
	 */
	public static final int 	FILE_FOLDER = 2;			// folder only
	public static final int 	FILE_UP = 3;				// folder up	
	public static final int 	FILE_ALL = 4;				// file and folder
	
	/**
	 * Intent extra key for the selection mode; when it is missing, addConfirmBtn falls back to
	 * FILE_FILES.
	 */
	public static final String 	CONTENT_TYPE = "content_type";
	
	/**
	 * Static, so shared by every instance; init reads them from the config before the first browse
	 * because addItem sorts with them.
	 */
	protected static int  		mSort;
	protected static boolean 	mAscending;
	/**
	 * Set by addConfirmBtn: FILE_FILES leaves the Ok button out and makes Ok do nothing, and
	 * FILE_FOLDER stops funcOpenFile from returning a file.
	 */
	protected int 				mContentType = FILE_FILES;
	
	/**
	 * The start folder is the storage root, by its full mount path.
	 */
	private String 				mSdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Absolute path of the folder on screen; clicks build child paths as mCurDir + "/" + name, and
	 * "/" is treated as the root.
	 */
	private String 				mCurDir = mSdcard;
	private ListView 			mListView = null; 
	/**
	 * Rows shown by MyAdapter, which indexes this list by position, so it must be rebuilt before a
	 * new adapter is set.
	 */
	private List<FileBrowserBase.RecordItem>	mLists = new ArrayList<FileBrowserBase.RecordItem>();
	/**
	 * Stays null until registration; the null check prevents a second registration and guards
	 * unregistering in onDestroy.
	 */
	private BroadcastReceiver	mUnmountReceiver = null;
	
	/***
	 * This method is to register the SD card unmount receiver. 
	 */
	public void registerExternalStorageListener() {
		if ( mUnmountReceiver == null ) {
			mUnmountReceiver = new BroadcastReceiver() {
				
				@Override
	             public void onReceive(Context context, Intent intent) {
		             // On eject or mount, re-browse the same folder when it is "/" or inside
		             // storage, so the rows and the card size text reflect the change;
		             // funcBrowseTo leaves the list as it is if the folder no longer exists.
		             String action = intent.getAction();		             
		             String sStorageDir = 
		            	 Environment.getExternalStorageDirectory().getAbsolutePath();
		            	 
		             if (action.equals(Intent.ACTION_MEDIA_EJECT)
		                     || action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
		            	 if ( ( mCurDir.equals("/") )
		            		 || ( mCurDir.startsWith(sStorageDir) ) ) {
		            		 File file = new File(mCurDir);
		            		 funcBrowseTo(file);
		            	 }
		             }
				 }
			};
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Media broadcasts carry a file: data URI, and a filter without a data scheme would
			// not match them.
			iFilter.addDataScheme("file");
			registerReceiver(mUnmountReceiver, iFilter);
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_main);
        
        // The receiver is registered before init browses, and init reads FileResource and
        // FileBrowserConfig, so both are set up first.
        registerExternalStorageListener();
        FileResource.initResource(this);
        FileBrowserConfig.hasPreferences(this);
        init();
    }
    
    /** Called when the activity is destroy. */
	@Override
    protected void onDestroy() {
		super.onDestroy();
		
        // Unregister only when a receiver was actually registered.
        mLists.clear();
        if ( mUnmountReceiver != null ) {
            unregisterReceiver(mUnmountReceiver);
        }
	}
	
	/** Called when the ListView is clicked. */
	@Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        
        // MyAdapter returns the position as the id, so id indexes mLists directly.
        FileBrowserBase.RecordItem item = mLists.get((int)id);
        if ( item != null ) {
        	// At "/" there is no up row, and the FILE_UP rows there are storage entries, so they
        	// are opened like folders through the else branch.
        	if ( ( item.mFileType == FILE_UP ) && ( !mCurDir.equals("/") ) ) {
	        	funcUpOneLevel();
	        }
	        else {
	        	// funcBrowseTo decides from the path whether to open a folder or return a file.
	        	File file = new File(mCurDir + "/" + item.line1);
	        	funcBrowseTo(file);
	        }
        }
    }
    
	/** Called when create option menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        menu.add(0, MENU_ABOUT, 0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);

        return true;
    }
    
	/** Called when click option menu */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = false;
        
        // Only the about entry is handled; other items return false.
        switch (item.getItemId()) {
	        case MENU_ABOUT:
	        	FileBrowserUtils.funcAbout(this);
	        	bReturn = true;
	        	break;
        }
        return bReturn;
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    		case R.id.ButtonOk:
    			// Ok returns the current folder only in modes that allow folders.
    			if ( mContentType != FILE_FILES ) {
	    			File file = new File(mCurDir);		    			
	    			funcOpenPath(file);
	    		}
    			break;
    			
	    	case R.id.ButtonCancel:   	    		
	    		finish();
	    		break;
    	}
    }
    
    /***
     * Initialize
     */
    private void init() {
    	mListView = getListView();
        mListView.setOnCreateContextMenuListener(this);
    	mListView.setTextFilterEnabled(true);
        
        Intent intent = getIntent();
        if ( intent != null ) {
        	// Sets mContentType as a side effect, so it must run before anything checks the mode.
        	addConfirmBtn(intent);
        }
        
        mSort = FileBrowserConfig.getSortByType();
        mAscending = FileBrowserConfig.getSortAscend();
        FileBrowserUtils.updateColor(this, mListView);        
        // funcBrowseTo already installs an adapter; the one set below replaces it with an
        // equivalent one.
        funcBrowseTo(new File(mCurDir));
        
        MyAdapter adapter = new MyAdapter(this);
        setListAdapter(adapter);
    }
    
    /***
     * Browse to a folder.
     * 
     * @param file	The folder to be browsed.
     */
    private void funcBrowseTo(File file) {
    	// A null or missing path is ignored and the list stays unchanged.
    	if ( ( file != null ) && ( file.exists() ) ) {    	
	    	if ( file.isDirectory() ) {
	    		// mCurDir is updated before funcFill because funcFill builds the up row from it.
	    		mCurDir = file.getAbsolutePath().toString();
				// listFiles can return null, for example for an unreadable folder; funcFill then
				// shows only the up row.
				funcFill(file.listFiles());
				
				// A new adapter makes the ListView redraw from the rebuilt mLists.
				MyAdapter adapter = new MyAdapter(this);
				setListAdapter(adapter);
		    }
		    else if ( file.isFile() ) {
		    	funcOpenFile(file);
		    }
		    else {
		    	// A path that is neither a folder nor a file falls back to the root.
		    	funcBrowseTo(new File("/"));
		    }
    	}
    }
    
    /***
     * Fill the content file and folders to RecordItem
     * 
     * @param files		The sub-file & folder
     */
    private void funcFill(File []files) {
    	mLists.clear();
    	
    	File file = new File(mCurDir);
    	// The up row is added only when the folder has a parent, i.e. not at "/"; its second line
    	// holds the current folder's name.
    	if ( file.getParent() != null ) {
    		String sUpward = file.getName();
    		
    		FileBrowserBase.RecordItem item = new FileBrowserBase.RecordItem();        		
    		item.line1 = getString(R.string.up_one_level);
    		item.line2 = sUpward;
    		item.nResId = FileResource.getFolderUpLevel(FileBrowserConfig.getFolderType());
    		item.mFileType = FILE_UP;
    		mLists.add(item);
    	}
   	
    	if ( files != null ) {
	    	File currentFile;
	    	
	    	for ( int index = 0; index < files.length; ++index ) {
	    		currentFile = files[index];
	    		addItem(currentFile);
	    	}
    	}
    }
    
    /***
     * Browse to the previous folder
     */
    private void funcUpOneLevel() {
    	// funcBrowseTo already sets an adapter; nothing happens at "/" because its parent is null.
    	File file = new File(mCurDir);
        File parent = file.getParentFile();
        if ( parent != null ) {
        	funcBrowseTo(parent);
			
        	MyAdapter adapter = new MyAdapter(this);
        	setListAdapter(adapter);
    	}
    }
    
    /***
     * Open the file to query a intent 
     * 
     * @param file	The selected file.
     */
    private void funcOpenFile(File file) {
    	// In folder-only mode, picking a file does nothing and the activity stays open.
    	if ( (  file != null ) && (  mContentType != FILE_FOLDER ) ) {
	        String sFilePath = "file://" + file.getAbsolutePath();
	        String sType = FileResource.getFileType(file);
	        Uri uri = Uri.parse(sFilePath);
	        
	        Intent intent = new Intent();
	        
	        intent.setDataAndType(uri, sType);
	        // The result is set before finish so that the caller receives it.
	        setResult(RESULT_OK, intent);
	        
	        finish();
    	}
    }
    
    /***
     * Return the selected folder as the result
     * 
     * @param file	The selected folder.
     */
    private void funcOpenPath(File file) {
    	if ( file != null ) {
	        String sFilePath = "file://" + file.getAbsolutePath();
	        String sType = FileResource.getFileType(file);
	        Uri uri = Uri.parse(sFilePath);
	        
	        Intent intent = new Intent();
	        intent.setDataAndType(uri, sType);
	        setResult(RESULT_OK, intent);
	        
	        finish();
    	}
    }
    
    /***
     * add file & folder item
     * 
     * @param currentFile	The file & folder
     */
    private void addItem(File currentFile) {
    	// Non-hidden entries are always listed; hidden ones only when getHideFile returns true.
    	if ( ( currentFile != null ) && 
    		 ( !currentFile.isHidden() || FileBrowserConfig.getHideFile() ) ) {

            File parentFile = currentFile.getParentFile();
	        // Grandparent path; it is null only when the entry sits directly under "/", which is
	        // how the storage mount listed at the root is detected.
	        String parent = parentFile.getParent();
	        
	        // Last path segment of the storage root, e.g. "sdcard" for /sdcard, matched by prefix
	        // against folder names.
	        String sStorageDir = Environment.getExternalStorageDirectory().getName();
	        FileBrowserBase.RecordItem item = new FileBrowserBase.RecordItem();
        	
        	if ( currentFile.isDirectory() ) {
        		File[] files;
        		String folderPath = currentFile.getName().replaceFirst("/", "");          		
        		
        		// The storage entry at the root gets the device icon; other folders are listed
        		// once more to choose between the empty-folder and non-empty-folder icons.
        		if ( ( parent == null ) && ( folderPath.startsWith( sStorageDir ) ) ) {
        			item.nResId = R.drawable.fdevice;
        		}
        		else {
        			files = currentFile.listFiles();
        			if ( ( files == null ) || ( files.length == 0 ) ) {
	        			item.nResId = FileResource.getFolderType(FileBrowserConfig.getFolderType());
        			}
        			else {
	        			item.nResId = FileResource.getFolderHasFile(FileBrowserConfig.getFolderType());	        			
	        		}
        		}
        	}
        	else {
        		item.nResId = FileResource.getFileIcon(currentFile);
        	}

        	// The name is the absolute path minus the parent path and one leading slash, e.g.
        	// /sdcard/Music under /sdcard gives "/Music", then "Music".
        	String sCurrentFolder = parentFile.getAbsolutePath();        			        	
        	int pathLength = sCurrentFolder.length();
        	
        	String fileName = 
        		currentFile.getAbsolutePath().substring(pathLength).replaceFirst("/", "");
	        
	        if ( currentFile.isDirectory() ) {
	        	String sfileName = currentFile.getName().replaceFirst("/", "");
	        	
	        	// The storage entry at the root shows its full path and either the no-card text or
	        	// the card size, and is typed FILE_UP.
	        	if ( ( parent == null ) && ( sfileName.startsWith(sStorageDir) ) ) {
	        		item.mFileType = FILE_UP;
		        	item.line1 = currentFile.getPath();
		        	
		        	if ( Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED) ) {
		        		item.line2 = getString(R.string.no_sdcard);
		        	}
		        	else {
		        		item.line2 = FileBrowserUtils.funcShowCardSize(this);
		        	}
	        	}
	        	else {
		        	long lLastModifyDate = currentFile.lastModified();
		        	String sDateTime = Datetime.longToDateString("yyyy/MM/dd", lLastModifyDate);
		        	
		        	item.mFileType = FILE_FOLDER;
		        	item.line1 = fileName;
		        	item.line2 = sDateTime;
		        	item.mFileDate = lLastModifyDate;
		        	item.mFileSize = currentFile.length();
		        	
		        	// Permission text is "d" for folders or "-" for files, then r/- and w/-, e.g.
		        	// a readable but not writable folder gives "dr-".
		        	item.mPermission = "d";
		        	if ( currentFile.canRead() ) {
		        		item.mPermission = item.mPermission.concat("r");
		        	}
		        	else {
		        		item.mPermission = item.mPermission.concat("-");
		        	}
		        	
		        	if ( currentFile.canWrite() ) {
		        		item.mPermission = item.mPermission.concat("w");
		        	}
		        	else {
		        		item.mPermission = item.mPermission.concat("-");
		        	}
	        	}
	        }
	        else {        	
	        	item.mFileType = FILE_FILES;
	        	item.line1 = fileName;
	        	item.line2 = FileBrowserUtils.funcGetFileSize(currentFile);        	
	        	item.mFileDate = currentFile.lastModified();
	        	item.mFileSize = currentFile.length(); 
	        	
	        	item.mPermission = "-";
	        	if ( currentFile.canRead() ) {
	        		item.mPermission = item.mPermission.concat("r");
	        	}
	        	else {
	        		item.mPermission = item.mPermission.concat("-");
	        	}
	        	
	        	if ( currentFile.canWrite() ) {
	        		item.mPermission = item.mPermission.concat("w");
	        	}
	        	else {
	        		item.mPermission = item.mPermission.concat("-");
	        	}
	        }        
	        
	        mLists.add(item);
	        // The whole list is re-sorted after each insertion, so it is in order once funcFill
	        // finishes.
	        FileBrowserBase.sortCollection(mLists, mSort, mAscending);
    	}
    }
    
    /***
     * Add confirm button to bottom of ListView.
     */
    private void addConfirmBtn(Intent intent) {
    	if ( intent != null ) {
	    	mContentType = intent.getIntExtra(CONTENT_TYPE, FILE_FILES);
	        
	        // Only modes that allow folders get the Ok/Cancel bar.
	        if ( mContentType != FILE_FILES ) {
		        LinearLayout layoutMain = (LinearLayout)findViewById(R.id.id_main);
		        View view = LayoutInflater.from(this).inflate(R.layout.file_confirm_button, null);
		        LinearLayout confirmButton = (LinearLayout)view.findViewById(R.id.LinearConfirmButton);             
		        Button button = (Button)view.findViewById(R.id.ButtonOk);
		        button.setOnClickListener(this);
		        	
		        button = (Button)view.findViewById(R.id.ButtonCancel);
		        button.setOnClickListener(this);
		        
		        // addView throws IllegalStateException when the child already has a parent; it is
		        // ignored here, and the buttons are then not added.
		        try {
		        	layoutMain.addView(confirmButton);
		        }
		        catch (IllegalStateException exception) {
		        	
		        }
	        }
    	}
    }
    
    /***
     * Adapter of ListView.
     */
    public class MyAdapter extends BaseAdapter {
    	private LayoutInflater  	inflater;
		private Context 			mcontext = null;	
		
		public MyAdapter(Context context) {
			mcontext = context;
			inflater = LayoutInflater.from(mcontext);
		}
		
		public int getCount() {
			return mLists.size();
		}
		
		/**
		 * Rows are read from mLists by position instead of through getItem.
		 */
		public Object getItem(int position) {
			return null;
		}
		
		/**
		 * The position is used as the id, which onListItemClick relies on.
		 */
		public long getItemId(int position) {
			return position;
		}
				
		public View getView(int position, View convertView, ViewGroup parent) {
			FileBrowserBase.RecordItem item = mLists.get(position);
			if ( item == null ) {
				return null;
			}
			
			FileBrowserBase.ViewHolders holders;
			if ( convertView == null ) {
				// getChangeSize picks the row layout: 0 small, 2 large, anything else the default
				// size.
				if ( FileBrowserConfig.getChangeSize() == 0 ) {
					convertView = inflater.inflate(R.layout.task_picker_item_small, null);
				}
				else if ( FileBrowserConfig.getChangeSize() == 2 ) {
					convertView = inflater.inflate(R.layout.task_picker_item_large, null);
				}	
				else {
					convertView = inflater.inflate(R.layout.task_picker_item, null);
				}
				
				holders = new FileBrowserBase.ViewHolders();
				holders.image = (ImageView) convertView.findViewById(R.id.pictures);
				holders.line1 = (TextView) convertView.findViewById(R.id.line1);
				holders.line2 = (TextView) convertView.findViewById(R.id.line2);
				
				// The holder is kept in the view's tag so recycled rows skip findViewById.
				convertView.setTag(holders);			
			}
			else {
				holders = (FileBrowserBase.ViewHolders) convertView.getTag();
			}
			
			// The first row drops its first slash, e.g. a storage entry "/sdcard" at the root
			// shows "sdcard".
			if ( position == 0 ) {
				holders.line1.setText(item.line1.replaceFirst("/", ""));
			}
			else {
				holders.line1.setText(item.line1);
			}
			
			// View type 1 shows details: files "size | date | permissions", folders "date |
			// permissions", other rows line2 alone.
			if ( FileBrowserConfig.getViewType() == 1 ) {
				if ( item.mFileType == FILE_FILES ) {
					String sDateTime = Datetime.longToDateString("yyyy/MM/dd", item.mFileDate);
					holders.line2.setText(item.line2 + " | " + sDateTime + " | " + item.mPermission);
				}
				else if ( item.mFileType == FILE_FOLDER ) {
					holders.line2.setText(item.line2 + " | " + item.mPermission);
				}
				else {
					holders.line2.setText(item.line2);	
				}
			}
			else {
				holders.line2.setText(item.line2);	
			}
			
			holders.line1.setTextColor(FileBrowserUtils.mFontColor);
			if ( FileBrowserConfig.getSecondLineFontColor() ) {
				holders.line2.setTextColor(Color.GRAY);
			}
			else {             				
				holders.line2.setTextColor(FileBrowserUtils.mFontColor);
			}
						
			holders.image.setImageDrawable(getResources().getDrawable(item.nResId));
			return convertView;
		}
    };
}
