/*
 * Runs a file search as a started service and mirrors its progress in an ongoing status-bar
 * notification. A start command resets state, restarts the notification thread and hands path and
 * key to a QueryFileRunnable. Broadcasts carrying QUERY_ACTION then reach mQueryFileReceiver,
 * which adds each reported path to a sorted result list and records progress and totals. On the
 * finish command it stops the thread and posts a final notification. The notification thread and
 * the receiver share mResult, mProgressIndex, mlTotalFiles and mTaskStop, and bound clients read
 * the list and key through a binder stub.
 */
package zenlanor.huizhong.queryfiles;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.widget.RemoteViews;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.datetime.Datetime;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QueryFileService extends Service implements FileBrowserUtils.Defs {
    public static final String TAG = "QueryFileService";
    public static final boolean DBG = false;
    public static final String QUERY_ACTION = "zenlanor.huizhong.QueryFile.Action";
    public static final String QUERY_COMMAND = "zenlanor.huizhong.command.QueryFile";
    public static final String QUERY_COMMAND_RESULT= "zenlanor.huizhong.command.QueryFile.result";
    public static final String QUERY_COMMAND_START= "zenlanor.huizhong.command.QueryFile.start";
    public static final String QUERY_COMMAND_STOP = "zenlanor.huizhong.command.QueryFile.stop";
    public static final String QUERY_COMMAND_FINISH= "zenlanor.huizhong.command.QueryFile.finish";
    public static final String QUERY_COMMAND_TOTAL_FILES= "zenlanor.huizhong.command.QueryFile.totalfiles";
    public static final String QUERY_RESULT = "Query_Result_File";
    public static final String QUERY_PROGRESS = "Query_Progress_File";
    public static final String QUERY_TOTAL_FILES = "Query_Total_Files"; 
    public static final String QUERY_PATH = "Query_path";
    public static final String QUERY_KEY = "Query_key";
    public static final String QUERY_TO_STOP = "Query_To_Stop";
    public static final int UPDATE_NOTIFICATION = 1;
    public static final int UPDATE_NOTIFICATION_TIME = 2;
    public static final int MAX_PROGRESS = 1000;
    private boolean mServiceInUse = false;
    private int mServiceStartId = -1;
    /**
     * Performs the search itself; onStartCommand stops it before giving it a new path and key and
     * restarting it, and onDestroy stops it.
     */
    private QueryFileRunnable mRunnable = new QueryFileRunnable();
    /**
     * Results in display order; cleared by startWorker and re-sorted by addItem after every
     * addition.
     */
    private List<QueryItem> mResult = new ArrayList<QueryItem>();
    private NotificationManager mNM;
    private String mQueryPath = null;
    private String mQueryKey = null;
    private String mKey = null;
    private String mFormat = null;
    private String msTotalFile = null;
    /**
     * Opened by stopWorker so a notification thread waiting in mTask wakes and exits; a new one is
     * created on each start.
     */
    private ConditionVariable mCondition;
    private Thread mNotifyingThread = null;
    /**
     * The layout resource id doubles as the notification id, so every post replaces the same
     * single notification.
     */
    private int TASKBAR_NOTIFICATION_ID = R.layout.status_bar_notifications;
    // progress
    private long mProgressIndex = 0;
    /**
     * Set from TOTAL_FILES broadcasts and shown after the msTotalFile label; mProgressIndex above
     * holds the latest progress on the 0..MAX_PROGRESS scale.
     */
    private long mlTotalFiles = 0;
    /**
     * Checked by the notification loop on each pass; set by stopWorker and cleared by startWorker.
     */
    private boolean mTaskStop = false;
    
    /**
     * Sets both the action and the explicit class so onStartCommand's QUERY_ACTION check and
     * start-command check both match.
     */
    public static void queryFileStartService(Context context, String path, String key) {
        final Intent intent = new Intent(QUERY_ACTION);
        intent.setClass(context, QueryFileService.class);
        intent.putExtra(QUERY_COMMAND, QUERY_COMMAND_START);
        intent.putExtra(QUERY_PATH, path);
        intent.putExtra(QUERY_KEY, key);
        context.startService(intent);
    }
    
    public static void queryFileStopService(Context context) {
        final Intent intent = new Intent(QUERY_ACTION);
        intent.setClass(context, QueryFileService.class);
        context.stopService(intent);
    }
    
    /**
     * Order matters: stopWorker first ends any previous thread and condition, then counters and
     * results are reset before the first zero-progress notification, so it shows a count of zero.
     */
    public void startWorker() {
        
        stopWorker();
        
        mResult.clear();
        
        mTaskStop = false;
        mProgressIndex = 0;
        mlTotalFiles = 0;
        
        openNotification(0);
        // stopWorker has just nulled this field, so a fresh thread starts on every call.
        if (mNotifyingThread == null) {
            mNotifyingThread = new Thread(null, mTask,
                    "NotifyingQueryFileService");
            mNotifyingThread.start();
        }
        
        // Created closed, so block in mTask waits its full timeout unless stopWorker opens it.
        if (mCondition == null) {
            mCondition = new ConditionVariable(false);
        }
        
    }
    
    /**
     * Either setting mTaskStop or nulling mNotifyingThread ends the loop in mTask, because that
     * loop also exits once the field no longer refers to the running thread; open releases a
     * thread waiting in block, and close returns the condition to closed before the reference is
     * dropped.
     */
    public void stopWorker() {
        mTaskStop = true;
        
        if (mNotifyingThread != null) {
            mNotifyingThread.interrupt();
            mNotifyingThread = null;
        }
        
        if (mCondition != null) {
            mCondition.open();
            mCondition.close();
            mCondition = null;
        }
    }
    
    @Override
    public void onCreate() {
        
        super.onCreate();
        
        final IntentFilter filter = new IntentFilter();
        filter.addAction(QUERY_ACTION);
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app; the strings
        // loaded next are the templates openNotification formats, and mFormat is given one
        // integer, the result count.
        registerReceiver(mQueryFileReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        
        Context context = getApplicationContext();
        mKey = context.getString(R.string.search_key);
        mFormat = context.getString(R.string.search_result_content);
        msTotalFile = context.getString(R.string.files_totals);
        
        mNM = (NotificationManager)getSystemService(
                Context.NOTIFICATION_SERVICE);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        stopWorker();
        
        mNM.cancel(TASKBAR_NOTIFICATION_ID);
        
        mRunnable.stopWorker();

        if (mQueryFileReceiver != null) {
            unregisterReceiver(mQueryFileReceiver);
        }
    }


    @Override
    public IBinder onBind(Intent arg0) {
        mServiceInUse = true;
        return mBinder;
    }
    
    @Override
    public void onRebind(Intent intent) {
        mServiceInUse = true;
    }
    
    /**
     * stopSelf with the last start id only stops the service if no newer start request has
     * arrived; returning true makes the system call onRebind for a later bind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        mServiceInUse = false;
        stopSelf(mServiceStartId);
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        mServiceStartId = startId;
        if (intent != null) {
            Context context = getApplicationContext();
            
            String action = intent.getAction();
            if (QUERY_ACTION.equals(action)) {
                String command = intent.getStringExtra(QUERY_COMMAND);
                if (QUERY_COMMAND_START.equals(command))  {
                    // Sort settings go into the static fields that addItem passes to
                    // sortCollection for each new result.
                    mSort = FileBrowserConfig.getSortByType();
                    mAscending = FileBrowserConfig.getSortAscend();
                    
                    // stop thread first
                    mRunnable.stopWorker();
                    
                    mQueryPath = intent.getStringExtra(QUERY_PATH);
                    mQueryKey = intent.getStringExtra(QUERY_KEY);
                    // Clears the previous search's results and progress, so the new search starts
                    // from an empty list.
                    startWorker();
                    //start thread
                    mRunnable.setQueryPath(mQueryPath);
                    mRunnable.setQueryKey(mQueryKey);
                    mRunnable.startWorker(context);
                } else if (QUERY_COMMAND_STOP.equals(command)) {
                    //maybe stop button clicked
                    openNotification(MAX_PROGRESS);
                    
                    // Stopping the service runs onDestroy, which stops the notification thread and
                    // the search and unregisters the receiver.
                    Intent stopIntent = new Intent(context, QueryFileService.class);
                    context.stopService(stopIntent);
                }
                
            }
        }
        
        // START_STICKY: after being killed the service is restarted with a null intent, which
        // the null check above ignores.
        return START_STICKY;
    }
    
    /**
     * Returns the service's own list object, not a copy; the lock only covers reading the field.
     */
    public List<QueryItem> getQueryList() {
        synchronized (this) {
            return mResult;
        }
    }
    
    public String getQueryKey() {
        synchronized (this) {
            return mQueryKey;
        }
    }
    
    /**
     * Rebuilds the whole notification on each call, with progressIndex on the bar's 0..1000 scale.
     * At 1000 or more a tap opens QueryFileBrowserActivity; below that it opens HideActivity with
     * the current match count and QUERY_TO_STOP set.
     */
    private void openNotification(int progressIndex) {
        
        
        // Example: with 3 results so far, the count 3 is formatted into the mFormat template.
        String text = String.format(mFormat, mResult.size());
        
        // String.valueOf turns a null label into the text null instead of throwing.
        String totalFiles = new StringBuilder(String.valueOf(msTotalFile))
            .append(mlTotalFiles).toString();
        
        RemoteViews updateViews = new RemoteViews(getPackageName(),
                R.layout.status_bar_notifications);
        
        updateViews.setImageViewResource(R.id.icon, R.drawable.icon);
        
        updateViews.setProgressBar(R.id.ScanProgressBar,
                MAX_PROGRESS,
                progressIndex,
                false);
        
        updateViews.setTextViewText(R.id.ProgressValue, text);
        updateViews.setTextViewText(R.id.TotalValue, totalFiles);
        

        
        Intent intent = new Intent();
        if (progressIndex >= MAX_PROGRESS) {
            ComponentName cn = new ComponentName(this, QueryFileBrowserActivity.class);
            intent.setComponent(cn);
            intent.setAction(Intent.ACTION_VIEW);
        } else {
            ComponentName cn = new ComponentName(this, HideActivity.class);
            intent.setComponent(cn);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(QUERY_PROGRESS, mResult.size());
            intent.putExtra(QUERY_TO_STOP, true);
        }
        
        Notification status = new Notification();
        status.contentView = updateViews;
        // FLAG_ONGOING_EVENT keeps the notification from being dismissed by the user while the
        // search runs.
        status.flags |= Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.icon;
        status.contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        status.when = System.currentTimeMillis();
       
        mNM.notify(TASKBAR_NOTIFICATION_ID, status);
        
    }
    
    /**
     * Builds a QueryItem for one reported path and inserts it; hidden entries are skipped whenever
     * FileBrowserConfig.getHideFile() returns false.
     */
    private void addItem(String gotPath) {
        
        File f = new File(gotPath);
        
        if (f == null) {
            return;
        }
        
        if (f.isHidden() && !FileBrowserConfig.getHideFile()) {
            return;
        }
        
        QueryItem item = new QueryItem();
        
        // Folders get the empty-folder icon when listFiles returns null or nothing, and the
        // has-files icon otherwise.
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null || files.length == 0) {
                item.nResId = FileResource.getFolderType(FileBrowserConfig.getFolderType());
            } else {
                item.nResId = FileResource.getFolderHasFile(FileBrowserConfig.getFolderType());
            }
        } else {
            item.nResId = FileResource.getFileIcon(f);
        }
        
        // Title is the path after its parent directory with the leading slash removed: for
        // /sdcard/Music/a.mp3 the parent length is 13, substring gives /a.mp3, and replaceFirst
        // leaves a.mp3.
        int pos = f.getParentFile().getAbsolutePath().length();
        String title = f.getAbsolutePath().substring(pos).replaceFirst("/", "");
        
        final boolean canRead = f.canRead();
        final boolean canWrite = f.canWrite();
        
        // mFileType 2 marks a folder and 1 a file; sortCollection relies on these values to put
        // folders before files.
        if (f.isDirectory()) {
            long lLastModifyDate = f.lastModified();
            String text2 = Datetime.longToDateString("yyyy/MM/dd", lLastModifyDate);
            
            // folder
            item.mFileType = 2;
            item.line1 = title;
            item.line2 = text2;
            item.mFileDate = lLastModifyDate;
            item.mFileSize = f.length();
            // The permission string is d or - followed by an r and a w flag, so a readable but not
            // writable file gives -r-.
            item.mPermission = "d";
        } else {
            // file
            item.mFileType = 1;
            item.line1 = title;
            item.line2 = FileBrowserUtils.funcGetFileSize(f);
            item.mFileDate = f.lastModified();
            item.mFileSize = f.length();
            item.mPermission = "-";
        }
        
        if (canRead) {
            item.mPermission += "r";
        } else {
            item.mPermission += "-";
        }
        
        if (canWrite) {
            item.mPermission += "w";
        } else {
            item.mPermission += "-";
        }
        
        item.path = gotPath;
        
        // keep the result list sorted after every addition
        mResult.add(item);
        sortCollection(mResult, mSort, mAscending);
    }
  
    private static int mSort;
    private static boolean mAscending;
    /**
     * Also stores its arguments in the static mSort and mAscending that the comparator reads, so
     * each call replaces the settings later calls from addItem use. Modes are 0 name, 1 date, 2
     * size and 3 extension; any value outside 0..3 falls back to name.
     */
    public static void sortCollection(List<QueryItem> collection, int sort, boolean ascending) {

        mAscending = ascending;
        mSort = sort;
        if (mSort < 0 ||
                mSort > 3) {
            mSort = 0;
        }
        
        Collections.sort(collection, new Comparator() {

            public int compare(Object object1, Object object2) {
                final QueryItem item1 = (QueryItem) object1;
                final QueryItem item2 = (QueryItem) object2;

                int ret = 0;

                int nFileType1 = item1.mFileType;
                int nFileType2 = item2.mFileType;

                // Higher mFileType sorts first, so folders (2) come before files (1); descending
                // order does not reverse this, because the negation below applies only to items of
                // equal type.
                if (nFileType1 > nFileType2) {
                    ret = -1;
                    return ret;
                } else if (nFileType1 == nFileType2) {
                    switch (mSort) {
                    case 1: // by date
                        ret = (item1.mFileDate < item2.mFileDate) ? -1
                                : (item1.mFileDate > item2.mFileDate) ? 1 : 0;
                        break;
                    case 2: // by size
                        ret = (item1.mFileSize < item2.mFileSize) ? -1
                                : (item1.mFileSize > item2.mFileSize) ? 1 : 0;
                        break;
                    case 3: // by type (extension) for files, by name otherwise
                        if (nFileType1 != 1) {
                            ret = item1.line1.toLowerCase().compareTo(item2.line1.toLowerCase());
                        } else {
                            // The extension is the text after the last dot, lowercased; with no
                            // dot, lastIndexOf gives -1 and the whole name is used, so README
                            // compares as readme and a.MP3 as mp3.
                            String extend1 = item1.line1.substring(
                                    item1.line1.lastIndexOf(".") + 1);
                            String extend2 = item2.line1.substring(
                                    item2.line1.lastIndexOf(".") + 1);
                            ret = extend1.toLowerCase().compareTo(
                                    extend2.toLowerCase());
                        }
                        break;
                    default:
                        ret = item1.line1.toLowerCase().compareTo(item2.line1.toLowerCase());
                        break;
                    }
                    if (mAscending == false) {
                        ret = -ret;
                    }
                } else {
                    ret = 1;
                }

                return ret;
            }
        });
    }

    
    private Runnable mTask = new Runnable() {
        // The loop ends when mTaskStop is set, when mNotifyingThread no longer refers to this
        // thread, or when block returns true because stopWorker opened the condition. The long
        // progress is cast to int for the bar.
        public void run() {
            while (!mTaskStop && Thread.currentThread() == mNotifyingThread) {
                // refresh the notification with the current progress
                openNotification((int) mProgressIndex);
                if (mCondition != null) {
                    // wait up to two seconds, stop when the condition is opened
                    if (mCondition.block(2000L)) {
                        break;
                    }
                }
            }
        }
    };
    
    // the receivers
    public BroadcastReceiver mQueryFileReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (QUERY_ACTION.equals(action)) {
                String command = intent.getStringExtra(QUERY_COMMAND);
                if (QUERY_COMMAND_RESULT.equals(command))  {
                    //add result item
                    String path = intent.getStringExtra(QUERY_RESULT);
                    // Progress is stored even when the path is null, so a result broadcast without
                    // a path still advances the bar at the next refresh.
                    mProgressIndex = intent.getLongExtra(QUERY_PROGRESS, 0);
                    if (path != null) {
                        addItem(path);
                    }
                } else if (QUERY_COMMAND_FINISH.equals(command)) {
                    //finish query
                    stopWorker();
                    // After stopWorker the thread no longer refreshes the notification, so the
                    // full-progress notification that links to the result browser is posted here
                    // directly.
                    mProgressIndex = MAX_PROGRESS;
                    openNotification(MAX_PROGRESS);
                } else if (QUERY_COMMAND_TOTAL_FILES.equals(command)) {
                    mlTotalFiles = intent.getLongExtra(QUERY_TOTAL_FILES, 0);
                }
            }
        }
    };

    /**
     * The stub holds the service through a weak reference, so a client holding the binder does not
     * keep the service from being garbage-collected.
     */
    private final IBinder mBinder = new ServiceStub(this);
    static class ServiceStub extends IQueryFileService.Stub {
        WeakReference<QueryFileService> mService;
        
        ServiceStub(QueryFileService service) {
            mService = new WeakReference<QueryFileService>(service);
        }

        public List<QueryItem> getQueryList() {
            return mService.get().getQueryList();
        }
        
        public String getQueryKey() {
            return mService.get().getQueryKey();
        }
        
        public void save(QueryItem item) {
            /* do nothing */
        }
    }
}
