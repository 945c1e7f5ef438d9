/*
 * Lists the results of a running file search held by QueryFileService. onCreate installs a
 * MyAdapter, registers a receiver for the search action, and binds to the service. Binding with
 * flags 0 attaches only to a service that is already running. When the connection arrives, and
 * again on each finish broadcast, the activity fetches the whole result list, puts the search key
 * and count in the title, and redraws the list. Tapping a result opens a folder in FileBrowser or
 * a file through openFiles. onDestroy unregisters the receiver, unbinds, and stops the service.
 */
package zenlanor.huizhong.queryfiles;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import zenlanor.huizhong.FileBrowser.FileBrowser;
import zenlanor.huizhong.FileBrowser.FileBrowserBase;
import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.datetime.Datetime;
import zenlanor.huizhong.dialog.DialogOpenWarning;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QueryFileBrowserActivity extends DialogOpenWarning implements FileBrowserUtils.Defs {
    private static final boolean DBG = false;
    private static final String TAG = "QueryFileBrowserActivity";
    
    private static final int UPDATE_ADD_LIST = 4;
    
    /**
     * This holds the browser path read from FileBrowserConfig when the activity is created.
     */
    private String mFileBrowserPath = null;
    /**
     * The field stays null until onServiceConnected runs; setTitle checks for that before calling
     * the service.
     */
    private IQueryFileService mService = null;
    private ListView mListView = null;
    private MyAdapter mAdapter = null;
    
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            // In the same process this returns the service's own Stub; across processes it returns
            // a Proxy.
            mService = IQueryFileService.Stub.asInterface(obj);
            try {
                // The adapter's list is replaced before setTitle runs, so the title's count comes
                // from the new results.
                mAdapter.setItem(mService.getQueryList());
                setTitle();
                mListView.invalidateViews();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // A disconnect leaves mService and the current list unchanged.
        public void onServiceDisconnected(ComponentName classname) {
        }
    };
    
    /**
     * Only the finish command triggers a refresh. The per-result and total-count broadcasts sent
     * under the same action are ignored here.
     */
    public BroadcastReceiver mQueryFileReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("zenlanor.huizhong.QueryFile.Action".equals(action)) {
                String command = intent.getStringExtra("zenlanor.huizhong.command.QueryFile");
                if("zenlanor.huizhong.command.QueryFile.finish".equals(command)) {
                    try {
                        // The full list is fetched again instead of appending single results, so
                        // the view always matches what the service holds.
                        mAdapter.setItem(mService.getQueryList());
                        setTitle();
                        mListView.invalidateViews();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.listview_main);
        mListView = getListView();
        mListView.setOnCreateContextMenuListener(this);
        mListView.setTextFilterEnabled(true);
        
        mAdapter = new MyAdapter(this);
        setListAdapter(mAdapter);
        
        mFileBrowserPath = FileBrowserConfig.getFilePath();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("zenlanor.huizhong.QueryFile.Action");
        registerReceiver(mQueryFileReceiver, filter);
        
        Intent intent = new Intent(this, QueryFileService.class);
        // Flags 0 omit BIND_AUTO_CREATE, so this connects only if the search service is already
        // running.
        bindService(intent, serviceConnection, 0);
        
        FileBrowserUtils.updateColor(this, mListView);
    }
    
    @Override  
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        
        // getItemId returns the position, so the id can be used directly as an index into the
        // adapter.
        final int nSelItemId = (int)id;
        String sFileName = ((QueryItem)(mAdapter.getItem(nSelItemId))).path;
        File file  = new File(sFileName);
        // Results deleted since the search are silently ignored.
        if (!file.exists()) {
            return;
        }
        
        if (file.isDirectory()) {
            // A folder is handed to FileBrowser through the shared FileBrowserConfig path rather
            // than through an intent extra.
            FileBrowserConfig.setFilePath(file.getAbsolutePath());
            Intent intent = new Intent(this, FileBrowser.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } else {
            openFiles(file);
        }
    }
    
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The receiver is removed first, then the binding, and then the service is stopped, so
        // leaving this screen also ends the search.
        if (mQueryFileReceiver != null) {
            unregisterReceiver(mQueryFileReceiver);
        }
        unbindService(serviceConnection);
        QueryFileService.queryFileStopService(this);
    }
    
    /**
     * The title is the quoted key, a dash, the search_to label and the row count. For example, key
     * abc with 3 rows gives "abc" - followed by the label and 3. A RemoteException leaves the
     * title unchanged.
     */
    private void setTitle() {
        if(mService != null) {
            try {
                final String key = mService.getQueryKey();
                final String title = "\"" + key + "\" - " + getString(R.string.search_to) + mAdapter.getCount();
                setTitle(title);
            } catch (RemoteException e) {
            }
        }
    }
    
    /**
     * The adapter keeps search results in a list, and most accesses synchronize on the list object
     * currently held.
     */
    public class MyAdapter extends BaseAdapter {
        private List<QueryItem> mLists = new ArrayList<QueryItem>();
        private Context mcontext = null;
        private LayoutInflater inflater;
        
        public MyAdapter(Context context) {
            mcontext = context;
            inflater = LayoutInflater.from(mcontext);
        }

        /**
         * The list is stored as given, without a copy and without notifying observers. Callers
         * redraw the view themselves.
         */
        public void setItem(List<QueryItem> list) {
        	mLists = list;
        }
        
        /**
         * An ArrayIndexOutOfBoundsException from add is swallowed, so the item is dropped without
         * any error.
         */
        public void addItem(QueryItem item){
        	try{
	        	synchronized(mLists) {
	        		mLists.add(item);
	        	}
        	}catch (ArrayIndexOutOfBoundsException e){ }
        }
        
        public void updateDisplay()
        {
        	notifyDataSetChanged();
        }
        
        public void clear() {
        	synchronized(mLists) { 
        		mLists.clear(); 
        	}
        }

        public int getCount() {
            synchronized(mLists) {
                return mLists.size();
            }
        }

        public Object getItem(int position) {
            synchronized(mLists) {
                return mLists.get(position);
            }
        }

        /**
         * The id equals the position; onListItemClick relies on this to look items up.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated only when convertView is null. Size setting 0 gives the small
         * layout, 2 the large one, and any other value the default, so a recycled row keeps the
         * size it was built with.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            synchronized(mLists) {
            	QueryItem item;
            	synchronized(mLists) {
            		item = mLists.get(position);
            	}
            	
                // A null entry in the list makes this return no view at all.
                if(item == null) return null;
                
            	if (convertView == null) {
            		
            		if(FileBrowserConfig.getChangeSize() == 0) {
                		convertView = inflater.inflate(R.layout.task_picker_item_small, null);
            		} else if(FileBrowserConfig.getChangeSize() == 2) {
                		convertView = inflater.inflate(R.layout.task_picker_item_large, null);
            		} else {
                		convertView = inflater.inflate(R.layout.task_picker_item, null);
            		}
                	
                    // The holder stored in the tag lets recycled rows skip their findViewById
                    // lookups.
                    FileBrowserBase.ViewHolders viewHolder = new FileBrowserBase.ViewHolders();
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.pictures);
                    viewHolder.line1 = (TextView) convertView.findViewById(R.id.line1);
                    viewHolder.line2 = (TextView) convertView.findViewById(R.id.line2);
                    convertView.setTag(viewHolder);
                } 
            	
                FileBrowserBase.ViewHolders holder = (FileBrowserBase.ViewHolders) convertView.getTag();
                holder.line1.setText(item.line1);
                holder.line1.setTextColor(FileBrowserUtils.mFontColor);
                
                //显示内容
                if(FileBrowserConfig.getViewType() == 1) {
                    String sDateTime = "";
                    if(item.mFileType == 1) {
                        sDateTime = Datetime.longToDateString("yyyy/MM/dd", item.mFileDate);
                        holder.line2.setText(item.line2 + " | " + sDateTime + " | " + item.mPermission);
                    } else {
                        holder.line2.setText(item.line2 + " | " + item.mPermission);
                    }
                } else {
                    holder.line2.setText(item.line2);
                }
                
                // When the setting is true, the second line is gray; otherwise it uses the same
                // font color as the first line.
                if(FileBrowserConfig.getSecondLineFontColor()) {
                   holder.line2.setTextColor(Color.GRAY);
                } else {
                    holder.line2.setTextColor(FileBrowserUtils.mFontColor);
                }
                holder.image.setImageDrawable(getResources().getDrawable(item.nResId));

                return convertView;
            }
        }
    }
}
