/*
 * Shows a remote FTP directory in a list or grid and lets the user browse it, create folders,
 * rename, delete, inspect, download and upload entries through FtpClientService. onCreate starts
 * and binds the service; once connected, the home path is listed by browserTo, which swaps in the
 * service's listing as mLists, sorts it, puts an up-level row first and refreshes the adapter.
 * Clicks append a directory name to mDirectory or move up a level, and each path sent to the
 * service is built from mDirectory plus an entry name. The rename and delete dialogs share mEntry,
 * which the showDialog methods set before showing them. Transfers go to the service as start
 * intents rather than as binder calls.
 */
package zenlanor.huizhong.ftp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.ftp.FtpEntry;

import zenlanor.huizhong.FileBrowser.FileBrowserBase;
import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.FileSelectActivity;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.dialog.DialogBoxDialog;
import zenlanor.huizhong.dialog.DialogChangeFile;
import zenlanor.huizhong.ftp.configs.FtpSettingConfig;
import zenlanor.huizhong.ftp.configs.FtpSettingPrefer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FtpBrowserActivity extends FtpBrowserBase implements View.OnCreateContextMenuListener{
	private final static boolean DBG = true;
	private final static String TAG = "FtpBrowserActivity";
	
	/**
	 * Both dialogs are built once in onCreate and reused; the entry they act on is held in mEntry.
	 */
	private DialogChangeFile mDlgChange = null ; //重命名对话框
	private DialogBoxDialog mDlgDelete = null;  //删除对话框
	/**
	 * Current remote listing. Below the root, index 0 is a type-3 up-level row, and browserTo
	 * replaces the whole list on each navigation.
	 */
	private List<FtpEntry> mLists = new ArrayList<FtpEntry>();
	/**
	 * Binder to FtpClientService. It stays null until onServiceConnected runs, and every remote
	 * action checks it first.
	 */
	private IFtpClientService mService = null ; 
	private GridView mGridView = null ;
	private ListView mListView = null ;
	
	private MyAdapter mAdapter = null;   //适配器
	/**
	 * Absolute remote path of the shown directory, with no trailing slash except for the root "/".
	 */
	private String mDirectory = "/";	
	/**
	 * Entry targeted by the open rename or delete dialog, set in showDialogChangeFile and
	 * showDialogDelete.
	 */
	private FtpEntry mEntry = new FtpEntry();
	private LinearLayout mLayoutMain = null;
	
	/**
	 * Request code for the file picker started by the upload menu item; onActivityResult handles
	 * only this one.
	 */
	private static final int RET_DLG = 0;
	private static final int RET_SET = 1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(DBG) Log.v(TAG, "onCreate()");
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.listview_main);
        
    	// Resources and preferences are loaded before the sort settings and view type are read
    	// from FileBrowserConfig below.
    	FileResource.initResource(this);
		FileBrowserConfig.hasPreferences(this);
		FtpSettingConfig.initPreferences(this);
		//获取当前的排序方式
		mSort = FileBrowserConfig.getSortByType();
		mAscending = FileBrowserConfig.getSortAscend();

        mLayoutMain = (LinearLayout) findViewById(R.id.id_main);
        
        mDlgChange = new DialogChangeFile(this,mDlgChangeListener, android.R.style.Theme_Dialog, 
      		  2,getString(R.string.change_filename));
        mDlgDelete = new DialogBoxDialog(this,mDlgDeleteListener, android.R.style.Theme_Dialog, 
        		DialogBoxDialog.ID_OKCANCEL,getString(R.string.delete_confirm));
		
        // Builds the list or grid before the service binds, so the adapter exists when the first
        // listing arrives.
        switchView(FileBrowserConfig.getViewType());
   	 
		// bindService is called with flags 0, without BIND_AUTO_CREATE, so it only attaches to a
		// running service. startService is called first so that the service exists.
		Intent itt = new Intent(this,FtpClientService.class);
		startService(itt);
		bindService(itt, osc, 0);
    }
   
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(DBG) Log.v(TAG, "onDestroy()");
		// Logs out of the FTP session before unbinding, while the service is still bound.
		LogOut();
		unbindService(osc);
	}
	
	/**
	 * View type 3 builds a grid in place of the activity's list view, and any other value keeps
	 * the list. Each case gets a fresh MyAdapter, context menus and a text filter.
	 */
	private void switchView(int type) {
		mAdapter = new MyAdapter(this);
		switch (type) {
		default:
			mListView = getListView();
			mListView.setOnCreateContextMenuListener(this);
			mListView.setTextFilterEnabled(true);
			setListAdapter(mAdapter); 
			FileBrowserUtils.updateColor(this,mListView);			
			break;
		case 3:
			mListView = getListView();
			// The list view is removed and the inflated grid is put at index 0 of the main layout,
			// so it sits where the list was.
			mLayoutMain.removeView(mListView);
			mGridView = (GridView)LayoutInflater.from(this).inflate(R.layout.girdview_list, null).findViewById(R.id.gridview);
			// addView throws IllegalStateException if the view already has a parent; here that
			// exception is swallowed and setup goes on.
			try {
				mLayoutMain.addView(mGridView, 0);
			} catch (IllegalStateException e) {
			}
			
			mGridView.setOnCreateContextMenuListener(this);			
			mGridView.setTextFilterEnabled(true);	
			mGridView.setOnItemClickListener(mGridListener);
			mGridView.setAdapter(mAdapter);
			FileBrowserUtils.updateColor(this, mLayoutMain,mGridView);
			break;
		}
	}  
	
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
    	 super.onListItemClick(listView, view, position, id);
    	 // getItemId returns the position, so the id is the list index into mLists.
    	 int nSelItemId = (int) id;
	 	 if(DBG) Log.v(TAG, "onListItemClick(), nSelItemId: " + nSelItemId);
	 	FtpEntry entry = (FtpEntry) mAdapter.getItem(nSelItemId);
	 	if(entry != null){
	 		 String sFileName = ((FtpEntry) mAdapter.getItem(nSelItemId)).getName();
			// For a directory (type 2), the name is joined onto mDirectory: at the root "/" +
			// "pub" gives "/pub", otherwise "/pub" + "/" + "docs" gives "/pub/docs". The new path
			// is then listed with a fresh adapter.
			if(entry.getType() == 2) {           //目录  
				if(mDirectory.equals("/")){
					mDirectory = mDirectory + sFileName ;				
				}else{
					mDirectory = mDirectory + "/" + sFileName ;
				}
				browserTo(mDirectory, true);
			}
			else if(entry.getType() == 3){ //返回上级目录
				upOneLevel();
			}
	 	}
    }
    
    /**
     * Keeps no data of its own: every call reads the outer mLists field. Any MyAdapter instance,
     * including mAdapter after browserTo installs a new one, therefore sees the current listing.
     */
    public class MyAdapter extends BaseAdapter  
    {
    	private Context mcontext = null;
    	private LayoutInflater inflater;
    	
    	public MyAdapter(Context context)
    	{
    		mcontext = context;
    		inflater = LayoutInflater.from(mcontext);
    	}

    	@Override
		public int getCount() {
			synchronized (mLists) {
				return mLists.size();
			}
		}

		@Override
		public Object getItem(int position) {
			synchronized (mLists) {
				return mLists.get(position); 
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row is read under the mLists lock, and a null entry yields a null view.
			synchronized (mLists) {
				
				FtpEntry entry;
				synchronized(mLists){
					entry = mLists.get(position);
				}
				FileBrowserBase.ViewHolders holders ;
				if(entry == null){
					return null;
				}
				// A row layout is inflated only when there is no view to recycle. ChangeSize 0
				// picks the small layout, 2 the large one, any other value the normal one, and the
				// grid or list variant follows view type 3.
				if (convertView == null) {
					holders = new FileBrowserBase.ViewHolders();
					if(FileBrowserConfig.getViewType() == 3){
						if(FileBrowserConfig.getChangeSize() == 0){
							convertView = inflater.inflate(R.layout.girdview_picker_item_small, null);						
						}else if(FileBrowserConfig.getChangeSize() == 2){						
							convertView = inflater.inflate(R.layout.girdview_picker_item_large, null);							
						}else{
							convertView = inflater.inflate(R.layout.girdview_picker_item, null);						
						}
						holders.image = (ImageView) convertView.findViewById(R.id.pictures);
						holders.line1 = (TextView) convertView.findViewById(R.id.line1);
						holders.line2 = (TextView) convertView.findViewById(R.id.line2);
					}
					else{
						if(FileBrowserConfig.getChangeSize() == 0){
							convertView = inflater.inflate(R.layout.task_picker_item_small, null);					 
						}else if(FileBrowserConfig.getChangeSize() == 2){
							convertView = inflater.inflate(R.layout.task_picker_item_large, null);						
						}else{
							convertView = inflater.inflate(R.layout.task_picker_item, null);					 
						}
						holders.image = (ImageView) convertView.findViewById(R.id.pictures); 
						holders.line1 = (TextView) convertView.findViewById(R.id.line1);
						holders.line2 = (TextView) convertView.findViewById(R.id.line2);
					}
					convertView.setTag(holders);
				} else {
					holders = (FileBrowserBase.ViewHolders) convertView.getTag();
				}
				holders.line1.setText(entry.getName());
				 
				holders.line1.setTextColor(FileBrowserUtils.mFontColor);
				// Each entry carries its own drawable id in nResId.
				holders.image.setImageDrawable(getResources().getDrawable(entry.nResId));
				// The grid shows only the name. In list mode line2 depends on the view type and
				// the entry type.
				if(FileBrowserConfig.getViewType() == 3){
					holders.line2.setVisibility(View.GONE);
					
				}
				else{
					// View type 1 is the detailed form: files (type 1) show size | date |
					// permissions, directories (type 2) show date | permissions, and other rows,
					// such as the up-level row, show only the date field.
					if(FileBrowserConfig.getViewType() == 1){
						if(entry.getType() == 1){							
							String temp = FileBrowserUtils.funcGetFileSize(entry.getLength())+ " | " 
									+ entry.getDateTime() + " | " + entry.getPermissionString();
							holders.line2.setText(temp);
						}
						else if(entry.getType() == 2){
							holders.line2.setText(entry.getDateTime() + " | " + entry.getPermissionString());						
						}
						else{
							holders.line2.setText(entry.getDateTime());
						}
					}
					else{
						// In the other list modes files show just their size, and everything else
						// shows the date field.
						if(entry.getType() == 1){							
							String temp = FileBrowserUtils.funcGetFileSize(entry.getLength());
							holders.line2.setText(temp);
						}
						else{
							holders.line2.setText(entry.getDateTime());
						}						
					}
					holders.line2.setVisibility(View.VISIBLE);
					// The second line is gray when that preference is set, otherwise it uses the
					// shared font color.
					if(FileBrowserConfig.getSecondLineFontColor()){
						holders.line2.setTextColor(Color.GRAY);
					}else{
						holders.line2.setTextColor(FileBrowserUtils.mFontColor);
					}
				}
				
				return convertView;
			}
		}
    }

    /**
     * The grid is not the activity's list view, so onListItemClick is not called for it; this
     * listener repeats the same navigation for grid taps.
     */
    AdapterView.OnItemClickListener mGridListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int nSelItemId = (int) id;
		 	FtpEntry entry = (FtpEntry) mAdapter.getItem(nSelItemId);
		 	if(entry != null){
		 		 String sFileName = ((FtpEntry) mAdapter.getItem(nSelItemId)).getName();    		
				if(entry.getType() == 2) {           //目录  
					if(mDirectory.equals("/")){
						mDirectory = mDirectory + sFileName ;				
					}else{
						mDirectory = mDirectory + "/" + sFileName ;
					}
					browserTo(mDirectory, true);
				}
				else if(entry.getType() == 3){ //返回上级目录
					upOneLevel();
				}
			}
		}
    };
    
    /**
     * Item ids used here (0, 11, 1, 25, 2, 3, 16) are the keys matched in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0,R.string.menu_updown).setIcon(R.drawable.ic_menu_revert);     
        menu.add(0, 11, 0,R.string.menu_refresh).setIcon(android.R.drawable.ic_menu_rotate);
        menu.add(0, 1, 0,R.string.menu_new_folder).setIcon(android.R.drawable.ic_menu_add);
        menu.add(0, 25, 0,R.string.menu_upload).setIcon(android.R.drawable.ic_menu_add);
        menu.add(0, 2, 0,R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, 3, 0,R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 16, 0,R.string.menu_exit).setIcon(R.drawable.ic_menu_close_cancel);      
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
        	upOneLevel();
            return true;
        case 1:
        	makeDirectory();
        	return true;
        case 2:
        	Intent itt = new Intent(this,FtpSettingPrefer.class);
        	startActivityForResult(itt, RET_SET);
            return true;
        case 3:
        	int logo = R.drawable.icon_ftp;    
			String filename = getString(R.string.ftp_client_name);
			 		
			FileBrowserUtils.funcAbout(this,logo,filename);
            return true;
            
        case 11: //刷新
        	browserTo(mDirectory,true);
        	return true;
        case 25://上传
        	// Opens the local file picker with content_type 4. The chosen file comes back in
        	// onActivityResult under RET_DLG.
        	Intent intent = new Intent(this,FileSelectActivity.class);
			intent.putExtra("content_type", 4);
			this.startActivityForResult(intent,RET_DLG);
            return true;
        case 16: //退出
        	finish();
        	return true;
        }

        return false;
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
        FtpEntry entry = (FtpEntry) mAdapter.getItem((int)info.id);
        // The up-level row (type 3) gets no actions, so only real entries can be renamed, deleted,
        // downloaded or inspected.
        if(entry.getType() != 3) { //设置菜单
        	menu.add(0, 12, 0, R.string.menu_rename);                //重命名
        	menu.add(0, 13, 0, R.string.menu_delete);                //删除
        	menu.add(0, 23, 0, R.string.menu_down);                  //下载
        	menu.add(0,15,0,R.string.menu_attribute);
        }
        
        menu.setHeaderTitle(getText(R.string.ftp_name));
    }
    
    public boolean onContextItemSelected(MenuItem item) {
	 	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    switch (item.getItemId()) {
	    case 12: //重命名	   
	    	showDialogChangeFile((int)info.id);
	    	break;	    	
	    case 13: //删除一个文件目录
	    	showDialogDelete((int)info.id);
	    	return true;
	    case 15: //修改文件属性
			chmod((int)info.id);
			return true;		
	    case 23://下载文件目录 
	    	downFileFolder((int)info.id);
	    	return true;
	    }
	    return super.onContextItemSelected(item);
    }
    
    /**
     * Deletes on the server with the entry type and full remote path. On success the entry is
     * removed from mLists locally and whichever adapter is showing is notified, so no re-listing
     * happens.
     */
    private void deleteFileFolder(FtpEntry entry ) {
	    	if(entry != null) {
	    		if(DBG) Log.v(TAG, "deleteFileFolder(), entry.getName(): " + entry.getName());
		    	String sFileName = entry.getName();
 
	    	   String ftpFileName = mDirectory + "/" + sFileName ;
			   // At the root the extra slash is dropped, so "/" + "a.txt" gives "/a.txt" rather
			   // than "//a.txt".
			   if(mDirectory.equals("/")){
				   ftpFileName = mDirectory + sFileName;
			   }
		       try {
				   boolean ret = mService.deleteFileFolder(entry.getType(), ftpFileName);
				   if(ret){
					   mLists.remove(entry);	
					   ((BaseAdapter) (mGridView != null ? mGridView.getAdapter() : getListAdapter())).notifyDataSetChanged();					  
				   }
		       } catch (RemoteException e) {
				   e.printStackTrace();
		       }				
			}
    	
    }
    /**
     * Opens FtpAttribute with the entry's fields as extras. FILE_PATH is the parent directory, not
     * the entry's full path.
     */
    private void chmod(int nSelItemId){
    	FtpEntry entry = (FtpEntry) mAdapter.getItem(nSelItemId);
	 	if(entry != null && mService != null) {
	 		if(DBG) Log.v(TAG, "chmod(), entry.getName(): " + entry.getName());
	 		
	 		Intent intent = new Intent(this,FtpAttribute.class);
	 		intent.putExtra("FILE_RESID", entry.getResId());
	 		intent.putExtra("FILE_NAME", entry.getName());
	 		intent.putExtra("FILE_PATH", mDirectory);
	 		intent.putExtra("FILE_TYPE", entry.getType());
	 		intent.putExtra("FILE_SIZE", entry.getLength());
	 		intent.putExtra("FILE_HIDE", entry.getHidden());
	 		intent.putExtra("FILE_DATE", entry.getDateTime());
	 		intent.putExtra("FILE_PERM", entry.getPermissionString());
	 		startActivity(intent);
	 	}
    }
    
    private void makeDirectory(){
    	if( mService != null){
    		if(DBG) Log.v(TAG, "makeDirectory()");
    		try {
    			
        	   // The new folder is named from the menu string resource, joined onto mDirectory
        	   // with the same root rule as elsewhere.
        	   String ftpFileName = mDirectory + "/" + getString(R.string.menu_new_folder);
			   if(mDirectory.equals("/")){
				   ftpFileName = mDirectory + getString(R.string.menu_new_folder);
			   }
			   
    			boolean ret  = mService.makeDirectory(ftpFileName);
    			if(ret){
    				// On success the directory is re-listed, and bReAdapter false keeps the
    				// current adapter and only notifies it.
    				browserTo(mDirectory,false);
    			}
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Uploads a local file or folder into the current remote directory. Type 1 marks a file and 2
     * a directory, matching the entry types used elsewhere.
     */
    private void upFileFolder(String srcPath){
    	if(DBG) Log.v(TAG, "upFileFolder(), srcPath: " + srcPath);
    	File sFile = new File(srcPath);
    	int type = 1;
    	if (sFile.isDirectory()) {
			type = 2;
		}
    	String ftpPathFile = mDirectory + "/" + sFile.getName();
    	if(mDirectory.equals("/")){
    		ftpPathFile = mDirectory + sFile.getName();
    	}
    	if(DBG) Log.v(TAG, "upFileFolder(), srcPath: " + srcPath +
    			", ftpPathFile: " + ftpPathFile);
    		
    	// The upload request goes to the service as a start command with FILE_UP, the local
    	// source, the remote target and the local length.
    	Intent intent = new Intent(this,FtpClientService.class);
	    intent.setAction("zenlanor.huizhong.ftp.Action");     
	    intent.putExtra("ftp.file_type", type);  
	    intent.putExtra("Command", "zenlanor.huizhong.command.ftp.start");
	    intent.putExtra("ftp.path_name",srcPath);
	    intent.putExtra("ftp.file_outPath",ftpPathFile);
	    intent.putExtra("ftp.file_operator", FtpClientService.FILE_UP);
	    intent.putExtra("ftp.file_length",sFile.length());  
	    startService(intent);
    }
    
    /**
     * Downloads the selected entry into the local folder set in FtpSettingConfig. The local target
     * is that folder + "/" + name.
     */
    private void downFileFolder(int nSelItemId){
    	FtpEntry entry = (FtpEntry) mAdapter.getItem(nSelItemId);
        if(entry != null && mService != null) {
        	if(DBG)Log.v(TAG, "downFileFolder(), sFileName: " + ((FtpEntry) mAdapter.getItem(nSelItemId)).getName());
        	String sFileName = ((FtpEntry) mAdapter.getItem(nSelItemId)).getName();
        	// A name such as ".." or "a/b" would place the local output outside the configured
        	// folder, so such names stop the download.
        	if(!isSingleName(sFileName)){
        		return;
        	}
			//保存文件/目录 到手机上去
			String ftpFileName = mDirectory + "/" + sFileName ;
			if(mDirectory.equals("/")){
				ftpFileName = mDirectory + sFileName ;
			}
			String outPath = FtpSettingConfig.getFtpConfig().getFilePath();
			
			Intent intent = new Intent(this,FtpClientService.class);
	        intent.setAction("zenlanor.huizhong.ftp.Action");  
	        String outPathName = outPath + "/" + sFileName;
            intent.putExtra("ftp.file_type", entry.getType());  
            intent.putExtra("Command", "zenlanor.huizhong.command.ftp.start");
            intent.putExtra("ftp.path_name",ftpFileName);
            intent.putExtra("ftp.file_outPath",outPathName);
            // The same start command as an upload, with FILE_DOWN and with the remote path as the
            // source.
            intent.putExtra("ftp.file_operator", FtpClientService.FILE_DOWN);
            intent.putExtra("ftp.file_length",entry.getLength());
            this.startService(intent);
        }
    }
    
    /**
     * True only for a non-empty name other than "." or ".." that has no '/'. For example "a.txt"
     * passes and "../x" fails.
     */
    private static boolean isSingleName(String name) {
    	return name != null && name.length() > 0 && !name.equals(".")
    			&& !name.equals("..") && name.indexOf('/') < 0;
    }
    
    /**
     * Called after sorting, so the up-level row lands at index 0 and is not reordered by the sort.
     */
    private void addUpOneLevel() { 
    	//上一级目录    	
		if(DBG) Log.v(TAG, "addUpOneLevel()");
    	FtpEntry entry = new FtpEntry();
    	if(!mDirectory.equals("/")) {
    		int nStartPos = mDirectory.lastIndexOf("/");
    		entry.setName(getString(R.string.up_one_level)); //上一级目录
    		// The up-level row's date text shows the current folder's last segment: for
    		// "/pub/docs", lastIndexOf gives 4 and substring(5) gives "docs".
    		entry.setDateTime(mDirectory.substring(nStartPos+1));
    		entry.setResId(FileResource.getFolderUpLevel(FileBrowserConfig.getFolderType()));
    		entry.setType(3);
    		mLists.add(0, entry);  // 添加到列表
    	} else { //主目录 
    		// At the root the entry is filled with the server host and user name instead.
    		if (mService != null) {
    			try {
    				String host =  mService.getHost();
    				String user = mService.getUserName();
    				entry.setName(host);
    				entry.setDateTime(user);
    				entry.setResId(R.drawable.fdevice);
				} catch (RemoteException e) {
					e.printStackTrace();
				} 
			}
    		   
    	}
    }
    
    private void upOneLevel() {
    	//上一级目录
    	if(DBG) Log.v(TAG, "upOneLevel(), mDirectory: " + mDirectory);
     	// Does nothing at the root. File.getParent turns "/pub/docs" into "/pub" and "/pub" into
     	// "/", and a leading slash is added if the parent comes back without one.
     	if(!mDirectory.equals("/"))	{ 
    		mDirectory = (new File(mDirectory)).getParent();
    		if(!mDirectory.startsWith("/")) {
    			mDirectory = "/" +mDirectory;
    		}
    		browserTo(mDirectory, true);
     	}
	 } 
    
    /**
     * Lists a directory on the server and shows it. bReAdapter true installs a new MyAdapter,
     * while false only notifies the existing one, which is enough when the list is replaced in
     * place.
     */
    private void browserTo(String path, boolean bReAdapter) {      //浏览目录   	
    	if(mService != null){
    		if(DBG) Log.v(TAG, "browserTo(), path: " + path);
    		try {
				List<FtpEntry> list = mService.changeDirectory(path) ;
				// The field is reassigned, not filled, so every adapter reading mLists sees the
				// new listing at once.
				mLists = list;
				// Sorting uses the sort type and direction read from FileBrowserConfig in
				// onCreate.
				sortCollection(mLists,mSort,mAscending);
				addUpOneLevel();					
			 	if(FileBrowserConfig.getViewType() == 3){
			 		if(bReAdapter) {						
			            MyAdapter adapter = new MyAdapter(this);
			            mGridView.setAdapter(adapter);
					} else {
						((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
					}
				}
				else{
					if(bReAdapter) {
			            MyAdapter adapter = new MyAdapter(this);
						setListAdapter(adapter); 
					} else {
						((BaseAdapter) getListAdapter()).notifyDataSetChanged();
					}
				}
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}			 
    	}
    }
    
    private void LogOut(){
    	FtpClientService.logOut(this);
    }
        
    private ServiceConnection osc = new ServiceConnection() {
        //连接上服务 
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	// Once bound, the home path becomes the current directory and is listed with a fresh
        	// adapter, giving the first screen of entries.
        	mService = IFtpClientService.Stub.asInterface(service);
        	try {
				mDirectory = mService.getHomePath();
				if(DBG) Log.v(TAG, "onServiceConnected(), mDirectory: " + mDirectory);
				browserTo(mDirectory, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
 
        //和服务的连接断开 
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    
	 private DialogChangeFile.OnDialogBoxDialogListener mDlgChangeListener = 
		 new DialogChangeFile.OnDialogBoxDialogListener() {
		
		@Override
		public void onClickOk(View v) {      //重命名
			 if(mService != null){
				   
				 // Old and new names are both joined onto mDirectory with the same root rule as
				 // other paths.
				 String oldName = mDirectory + "/" + mDlgChange.getOldName();
				 String newName = mDirectory + "/" + mDlgChange.getNewName();
				 if(mDirectory.equals("/"))	{
					 oldName = mDirectory + mDlgChange.getOldName();
					 newName = mDirectory + mDlgChange.getNewName();
				 }
				    
				   try {
					   boolean ret = mService.renameFileFolder(oldName, newName);
					   if(ret){
						   // On success mEntry is renamed in place, moved to the end of the list
						   // and re-sorted, so it takes its ordered position without a new
						   // listing.
						   mLists.remove(mEntry);
						   mEntry.setName(mDlgChange.getNewName());
						   mLists.add(mEntry);
						   sortCollection(mLists,mSort,mAscending);
						   ((BaseAdapter) (mGridView != null ? mGridView.getAdapter() : getListAdapter())).notifyDataSetChanged();
					   }
				} catch (RemoteException e) {
					e.printStackTrace();
				}  
				   
				   // The dialog is closed whether or not the rename succeeded.
				   mDlgChange.dismiss();
			}		
		}
	};
	
	private DialogBoxDialog.OnDialogBoxDialogListener mDlgDeleteListener = new DialogBoxDialog.OnDialogBoxDialogListener() {
	
		@Override
		public void onClickOk(View v) {
			// Any button other than cancel confirms the delete of mEntry.
			if(v.getId() != R.id.ButtonCancel ){
				deleteFileFolder(mEntry);
			}
			mDlgDelete.dismiss();
		}
	};
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		case RET_DLG:
	      if (data != null)
		  {
			    Uri uri = data.getData();
			    if (uri != null)
			    {
				   String scheme = uri.getScheme();
				   // Only file: URIs are accepted, because upFileFolder needs a local path it can
				   // open as a File.
				   if ("file".equals(scheme)) 
				   {				   
			         String pathfile = uri.getPath();						
			         upFileFolder(pathfile);
				   }				 
			    }
		   }
		   break;
		default:
			break;
		}
    }
    
    private void showDialogChangeFile(int nSelItemId)
    {
		if(mDlgChange != null){
			FtpEntry entry = (FtpEntry) mAdapter.getItem(nSelItemId);
		 	if(entry != null && mService != null) {
		 		// Remembering the entry lets the rename listener update it in mLists after the
		 		// server confirms.
		 		mEntry = entry;
			   String sFileName = ((FtpEntry) mAdapter.getItem(nSelItemId)).getName();

			   mDlgChange.setDialogFileName(sFileName);
			   mDlgChange.show();
		 	}
		}
	    
    }
    
    private void showDialogDelete(int nSelItemId)
    {
		if(mDlgDelete != null){
		   FtpEntry entry = (FtpEntry) mAdapter.getItem(nSelItemId);
		   if(entry != null && mService != null){
			   mEntry = entry;
			   String sFileName = ((FtpEntry)mAdapter.getItem(nSelItemId)).getName();
			   // The confirmation text is the delete_content format string filled with the entry
			   // name.
			   String format = getString(R.string.delete_content);
			   String sMessage = String.format(format, sFileName);
			   mDlgDelete.setDialogMessage(sMessage);
			   mDlgDelete.show();
		   }
		}
    }
    
}
