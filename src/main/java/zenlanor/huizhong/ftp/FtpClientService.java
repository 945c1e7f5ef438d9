/*
 * Runs FTP uploads and downloads on a worker thread and shows their progress in an ongoing
 * status-bar notification, and exposes directory browsing and file operations on one static FTP
 * connection through a binder stub. A start intent carrying ACTION and COMMAND_START picks a
 * download or upload and hands it to FtpClientThead. Broadcasts on the same ACTION then update the
 * shared file name, progress and file-count fields. A separate refresher thread redraws the
 * notification from those fields every two seconds until stopNotification ends it. loginFtp must
 * succeed first: while the static connection is null, each operation returns false, null, an empty
 * list or nothing.
 */
package zenlanor.huizhong.ftp;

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
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.net.ftp.ConnectionManager;
import com.net.ftp.FtpConnection;
import com.net.ftp.FtpEntry;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.appwidget.AppAppWidgetProvider;
import zenlanor.huizhong.ftp.configs.FtpSettingConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class FtpClientService extends Service implements FileBrowserUtils.Defs{
	private static final String TAG = "FtpClientService";
	private static final boolean DBG = true;
	
	/**
	 * Handles progress broadcasts. RESULT reads TOTAL_PROGRESS on the 0..MAX_PROGRESS bar scale.
	 * TOTAL_FILES records the file count. FINISH and FAILED end the refresher and the worker;
	 * FAILED also removes the notification.
	 */
	public BroadcastReceiver mFtpFileReceiver = new BroadcastReceiver () {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION.equals(action)) {
				String cmd = intent.getStringExtra(COMMAND);
				if (COMMAND_RESULT.equals(cmd)) {
					// A missing extra leaves the name null and the progress 0, since getLongExtra
					// falls back to its default.
					mFileName = intent.getStringExtra(PATH_NAME);
					mProgressIndex = intent.getLongExtra(TOTAL_PROGRESS, 0);
				} else if (COMMAND_FINISH.equals(cmd)) {
					// The refresher is stopped first so that its loop ends and does not redraw
					// over the final 100% notification drawn below.
					stopNotification();
					interruptThread();
					mProgressIndex = MAX_PROGRESS;
					// With progress at MAX_PROGRESS, openNotification builds the completion intent
					// instead of the stop intent.
					openNotification((int)mProgressIndex);
				} else if (COMMAND_TOTAL_FILES.equals(cmd)) {
					mlTotalFiles = intent.getLongExtra(FILE_TOTAL_FILES, 0);
				} else if (COMMAND_FAILED.equals(cmd)) {
					stopNotification();
					mNManager.cancel(FTP_NOTIFICATION_ID);
					interruptThread();
				}
			}
		}
	};

	/**
	 * Shared by every instance and by the static login and logout methods; null means not logged
	 * in.
	 */
	private static FtpConnection mFtpClient = null;
	/**
	 * True for a download and false for an upload; only openNotification reads it, to choose the
	 * completion intent.
	 */
	private boolean mFtpDown = true;
	
	private boolean mServiceInUse = false;	
	/**
	 * The most recent startId, which onUnbind passes to stopSelf.
	 */
	private int mServiceStartId = -1;
	/**
	 * Holds the last listing. Each listing call replaces it with the list the connection returns,
	 * and its size goes into notification intents as TOTAL_PROGRESS.
	 */
	private List<FtpEntry> mResult = new ArrayList<FtpEntry>();
	private FtpClientThead mThread = null;
	
	private Thread mTaskThread = null;
	private ConditionVariable mCondition = null;
	private NotificationManager mNManager = null;
	/**
	 * A layout resource id serves as the notification id, so every notify and cancel here targets
	 * the same status-bar entry.
	 */
	private int FTP_NOTIFICATION_ID = R.layout.statusbar;
	/**
	 * Written by the receiver on the main thread and read by the refresher thread.
	 */
	private long mProgressIndex = 0;
	private long mlTotalFiles = 0;
	/**
	 * Set by stopNotification to end the refresher loop.
	 */
	private boolean mTaskStop = false;
	private String msTotalFile = null;
	private String mFileName = "";
	
	private static final int UPDATE_NOTIFICATION_TIME = 2; // in second

	public static final String ACTION = "zenlanor.huizhong.ftp.Action";
	public static final String COMMAND = "Command";
	public static final String COMMAND_RESULT = "zenlanor.huizhong.command.ftp.result";
	public static final String COMMAND_FINISH = "zenlanor.huizhong.command.ftp.finish";
	public static final String COMMAND_FAILED = "zenlanor.huizhong.command.ftp.failed";
	public static final String COMMAND_TOTAL_FILES = "zenlanor.huizhong.command.ftp.totalfiles";
	public static final String COMMAND_START = "zenlanor.huizhong.command.ftp.start";
	public static final String COMMAND_STOP = "zenlanor.huizhong.command.ftp.stop";
	public static final String PATH_NAME = "ftp.path_name";
	public static final String FILE_PROGRESS = "ftp.file_progress";
	public static final String FILE_LENGTH = "ftp.file_length";
	public static final String TOTAL_PROGRESS = "ftp.total_progress";
	public static final String FILE_TOTAL_FILES = "ftp.total_files";
	public static final String FILE_OPERATOR = "ftp.file_operator";
	public static final int FILE_COPY = 1;
	public static final int FILE_CUT = 2;
	public static final int FILE_DELETE = 3;
	public static final int FILE_DOWN = 4;
	public static final int FILE_UP = 5;
	public static final int FILE_RENAME = 6;
	public static final String FILE_TYPE = "ftp.file_type";
	public static final String FILE_OUTPATH = "ftp.file_outPath";
	public static final String FILE_TO_STOP = "ftp.to.stop";
	
	/**
	 * The bar's maximum. The percent text divides by MAX_PROGRESS/100 = 10, so 537 shows as 53%.
	 */
	public static final int MAX_PROGRESS = 1000;
	
	/**
	 * Evaluated once, when the class is loaded.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String mFtpPath = SDCARD + FileBrowserUtils.FTP_PATH;
	/**
	 * Sends the stop through startService rather than as a broadcast, so onStartCommand handles
	 * it, starting the service first if it is not running.
	 */
	public static void stopFtpOperator (Context context) {
		Intent intent = new Intent("zenlanor.huizhong.ftp.Action");
		intent.setClass(context, FtpClientService.class);
		intent.putExtra(COMMAND, COMMAND_STOP);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (DBG) {
			Log.v(TAG, "onCreate()");
		}

		mNManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        msTotalFile = getApplicationContext().getString(R.string.files_totals);
        
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION);
        // Stays registered for the service's lifetime and is unregistered in onDestroy.
        registerReceiver(mFtpFileReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DBG) {
			Log.v(TAG, "onDestroy()");
		}
        
        mNManager.cancel(FTP_NOTIFICATION_ID);
        stopNotification();
        interruptThread();
        if (mFtpFileReceiver != null) {
            unregisterReceiver(mFtpFileReceiver);
        }
	}

	@Override
	public IBinder onBind(Intent arg0) {
		if (DBG) {
			Log.v(TAG, "onBind()");
		}
		mServiceInUse = true;
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		if (DBG) {
			Log.v(TAG, "onRebind()");
		}
		mServiceInUse = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (DBG) {
			Log.v(TAG, "onUnbind()");
		}

		mServiceInUse = false;
		// Unbinding ends the service only when no FTP session is marked connected; returning true
		// makes a later bind call onRebind.
		if (FtpSettingConfig.getFtpConfig().getFtpConnected() == false) {
			
            stopSelf(mServiceStartId);
		}
		return true;
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (DBG) {
			Log.v(TAG, "onStartCommand()");
		}
		mServiceStartId = startId;
		// START_STICKY restarts deliver a null intent, which this check ignores.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION.equals(action)) {
				String cmd = intent.getStringExtra(COMMAND);
				if (COMMAND_START.equals(cmd)) {
					// Each new start first tears down any running transfer: it stops the
					// refresher, removes the notification, stops the worker and clears the shown
					// file name.
					stopNotification();
			        mNManager.cancel(FTP_NOTIFICATION_ID);
			        interruptThread();
			        mFileName = "";
					String file = intent.getStringExtra(PATH_NAME);
					// The defaults are FILE_DOWN and FILE_COPY. FILE_CUT selects a folder transfer
					// and leaves the length at 0. Operators other than down and up reach default
					// and do nothing.
					int fileOperator = intent.getIntExtra(FILE_OPERATOR, FILE_DOWN);
					int type = intent.getIntExtra(FILE_TYPE, FILE_COPY);
					switch (fileOperator) {
					case FILE_DOWN:
						String down = intent.getStringExtra(FILE_OUTPATH); 
						long length = 0;
						if (type == FILE_COPY) {
							length = intent.getLongExtra(FILE_LENGTH, 0);
						} 
						retrieveFile(type, file, length, down);
						break;
					case FILE_UP:
						String up = intent.getStringExtra(FILE_OUTPATH); // ftp path
						long ulength = 0;
						if (type == FILE_COPY) {
							ulength = intent.getLongExtra(FILE_LENGTH, 0);
						} 
						storeFile(type, file, ulength, up);
						break;
					default:
						break;
					}

				}else if (COMMAND_STOP.equals(cmd)){
					// 关闭操作
					stopNotification();
			        mNManager.cancel(FTP_NOTIFICATION_ID);
			        interruptThread();
				}
			}
		}
		return START_STICKY;
	}

	/**
	 * Resets the counters and draws 0% before starting the refresher, so stale values from an
	 * earlier transfer are never shown.
	 */
	public void startNotification() {
		stopNotification();
		mTaskStop = false;
		mProgressIndex = 0;
		mlTotalFiles = 0;
		openNotification(0);
		if( mTaskThread == null) {
			mTaskThread = new Thread(mTask);
			mTaskThread.start();
		}
		// The refresher is started before the condition exists, so its first passes can hit the
		// null check and redraw without waiting.
		if(mCondition == null) {
			mCondition = new ConditionVariable(false);
		}
	}
	
	/**
	 * open() wakes a refresher blocked in block(), which then sees true and breaks; close() and
	 * nulling leave nothing for a later start to reuse.
	 */
	public void stopNotification() {
		mTaskStop = true;
		if (mTaskThread != null) {
			mTaskThread.interrupt();
			mTaskThread = null;
		}
		if (mCondition != null) {
			mCondition.open();
			mCondition.close();
			mCondition = null;
		}
	}
	
	// Refreshes the progress notification until stopped or the condition is opened
	private  Runnable mTask = new Runnable() {
		public void run() {
			// The identity check makes an old refresher exit once stopNotification has nulled or
			// replaced mTaskThread.
			while(!mTaskStop && mTaskThread == Thread.currentThread()) {
				openNotification((int)mProgressIndex);
				if (mCondition == null) {
					continue;
				}
				synchronized(mCondition) {
					// block returns true only when the condition is opened by stopNotification;
					// after the 2000 ms timeout it returns false and the loop redraws.
					if(mCondition.block(UPDATE_NOTIFICATION_TIME*1000)) {
						break;
					}
				}
			}
		}
	};
	
	/**
	 * The worker is asked to stop, then interrupted, and its reference is dropped so the next
	 * transfer creates a fresh thread.
	 */
	private void interruptThread() {
		if (mThread != null) {
			if (DBG) {
				Log.v(TAG, "interruptThread()");
			}
			mThread.stopWorker();
			mThread.interrupt();
			mThread = null;
		}
	}
	
    private void openNotification(int progress) {
    	if (DBG) {
			Log.v(TAG, "openNotification(), progress: "+progress);
		}
    	int max = MAX_PROGRESS;
    	// Integer division: 999 gives 99% and 1000 gives 100%, after the label and the total file
    	// count.
    	String msTotalValue = msTotalFile + mlTotalFiles + ", " + progress/(max/100)+"%";
        String ProgressValue = mFileName;
    	RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.status_bar_notifications);
    	contentView.setImageViewResource(R.id.icon, R.drawable.icon);
    	contentView.setProgressBar(R.id.ScanProgressBar, max, progress, false);
    	contentView.setTextViewText(R.id.ProgressValue, ProgressValue);
    	contentView.setTextViewText(R.id.TotalValue, msTotalValue);
    	Intent intent = new Intent();
    	// When done, a download links to HideOpenActivity with the configured local file path and
    	// an upload gets an empty intent. While running, tapping opens HideActivity with
    	// FILE_TO_STOP set.
    	if (progress >= MAX_PROGRESS) {
        	if ( mFtpDown ) {
                mFtpPath = FtpSettingConfig.getFtpConfig().getFilePath();
                ComponentName comp = new ComponentName(this, HideOpenActivity.class);
                intent.setComponent(comp);
                intent.setAction("android.intent.action.VIEW");
                intent.putExtra(FILE_OUTPATH, mFtpPath);
                intent.putExtra(TOTAL_PROGRESS, mResult.size());
        	}
    	} else {
            ComponentName comp = new ComponentName(this, HideActivity.class);
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
            intent.putExtra(TOTAL_PROGRESS, mResult.size());
    	    intent.putExtra(FILE_TO_STOP, true);
    	}
    	Notification status = new Notification();  
    	status.contentView = contentView;  
    	// Ongoing, so the user cannot swipe it away; only cancel removes it.
    	status.flags |= Notification.FLAG_ONGOING_EVENT;
    	status.icon = R.drawable.icon;
    	// Request code 0 with FLAG_UPDATE_CURRENT makes each redraw replace the extras of the same
    	// pending intent.
    	status.contentIntent = PendingIntent.getActivity(this, 0,intent,PendingIntent.FLAG_UPDATE_CURRENT);  
    	status.when = System.currentTimeMillis();
        mNManager.notify(FTP_NOTIFICATION_ID, status);
    }
	
	public static boolean loginFtp (Context context, boolean auto, String host
			, int port, String username, String password) {
		if (DBG) Log.v(TAG, "loginFtp()");
		ConnectionManager.ConnectionInfo mInfo = new ConnectionManager.ConnectionInfo(
				false, host,
                port,
                username,
                password
				);
		return loginFtp(context, mInfo);
	}
	/**
	 * The FtpConnection constructor connects and can throw the exceptions caught below. If it
	 * throws, mFtpClient keeps its previous value and the method returns false. A
	 * SecurityException gives no toast.
	 */
	public static boolean loginFtp (Context context, ConnectionManager.ConnectionInfo mInfo) {
		if (DBG) Log.v(TAG, "loginFtp(), ConnectionInfo");
        try {
        	mFtpClient = new FtpConnection(context, mInfo);
        	// On success the connected flag is set and the app widget redrawn so it reflects the
        	// new session.
        	FtpSettingConfig.getFtpConfig().setFtpConnected(true);
    		AppAppWidgetProvider.getInstance().defaultAppWidget(context, null);
        	return true;
        	
		}catch (UnknownHostException e) {
			Toast.makeText(context,
                    context.getString(R.string.ftp_unknown_host_failed),
                    Toast.LENGTH_LONG).show();
		} catch (SecurityException e) {
        	// Lack of internet permission
		} catch (ConnectException e) {
        	Toast.makeText(context,
                    context.getString(R.string.ftp_connect_failed),
                    Toast.LENGTH_LONG).show();
		} catch (IOException e) {
        	Toast.makeText(context,
                    context.getString(R.string.ftp_connect_failed),
                    Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
        return false;
	}
	/**
	 * The connected flag and the widget are updated before the server logout is attempted.
	 */
	public static void logOut (Context context) {
		if (DBG) Log.v(TAG, "logOut()");
		try {
			FtpSettingConfig.getFtpConfig().setFtpConnected(false);
    		AppAppWidgetProvider.getInstance().defaultAppWidget(context, null);
			if (mFtpClient != null) {
                mFtpClient.logout();
			}
			mFtpClient = null;
            
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	
	 public List<FtpEntry> goHomeDirectory () {
		// Returns null, not an empty list, when not logged in.
		return mFtpClient == null ? null : goDirectory(mFtpClient.getHome());
	 }
	 public List<FtpEntry> changeDirectory (String path) {
    	if (DBG) Log.v(TAG, "changeDirectory(), path: "+path);
     	return goDirectory(path);
	 }
	 /**
	  * Does nothing when not logged in. The worker gets the connection's ConnectionInfo, not the
	  * connection itself. startNotification runs before the worker starts, so progress fields are
	  * reset before any broadcast arrives.
	  */
	 public void retrieveFile(int type, String path, long length, String outPath) {
		 if (mFtpClient != null) {
				Context context = this.getApplicationContext();
				mFtpDown = true;
				this.startNotification();
				mThread = new FtpClientThead(context);
				if (type == FILE_CUT) {
					mThread.setDownFolder(path, outPath);
				} else {
					mThread.setDownFile(path, length, outPath);
				}
				mThread.startWorker(mFtpClient.getConnectionInfo());
				mThread.start();
			}
	 }
	 /**
	  * Mirrors retrieveFile for uploads; mFtpDown false gives the completion notification an empty
	  * intent.
	  */
	 public void storeFile (int type, String path, long length, String outPath) {
		 if (mFtpClient != null) {
				Context context = this.getApplicationContext();
				mFtpDown = false;
				this.startNotification();
				mThread = new FtpClientThead(context);
				if (type == FILE_CUT) {
					mThread.setUpFolder(path, outPath);
				} else {
					mThread.setUpFile(path, length, outPath);
				}
				mThread.startWorker(mFtpClient.getConnectionInfo());
				mThread.start();
			}
	 }
	 /**
	  * FILE_CUT means a directory and any other type a file. The result is false when not logged
	  * in or on IOException.
	  */
	 public boolean deleteFileFolder (int type, String path) {
		 boolean bDelete = false;
		 if (mFtpClient == null) {
		 } else {
			 try {
				 if (type == FILE_CUT) {
					 bDelete = mFtpClient.removeDirectory(path);
				 } else {
					 bDelete = mFtpClient.removeFile(path);
				 }
			 } catch (IOException e) {
				e.printStackTrace();
			 }
		 }
		 return bDelete;
	 }
	 public boolean renameFileFolder (String oldPath, String newPath) {
		 boolean bSuccess = false;
		 if ( mFtpClient == null) {
		 } else {
			 try {
				 bSuccess = mFtpClient.rename(oldPath, newPath);
			 } catch (IOException e) {
				e.printStackTrace();
			 }
		 }
		 return bSuccess;
	 }
	 public boolean makeDirectory (String path) {
		 boolean bSuccess = false;
		 if ( mFtpClient == null) {
		 } else {
			 try {
				 bSuccess = mFtpClient.makeDirectory(path);
			 } catch (IOException e) {
				e.printStackTrace();
			 }
		 }
		 return bSuccess;
	 }
	 public void chmod (String pathname, int access){
		 if ( mFtpClient != null) {
			 try {
				 mFtpClient.chmod(pathname, access);
			 } catch (IOException e) {
				e.printStackTrace();
			 }
		 }
	 }
	 
	 
	 /**
	  * Calls on the shared connection are serialized by locking on it. A null client or an
	  * IOException returns the cleared, empty list.
	  */
	 private List<FtpEntry> goDirectory (String path) {
        mResult.clear();
        if ( mFtpClient == null) {
        } else {
        	synchronized(mFtpClient) {
        		try {
        			mResult = mFtpClient.listDirectory(path);
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
        return mResult;
	 }
	 public List<FtpEntry> parentDirectory () {
     	mResult.clear();
     	if ( mFtpClient == null) {
        } else {
        	synchronized(mFtpClient) {
        		try {
        			mResult = mFtpClient.parentDirectory();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
        return mResult;
	 }
    public String getHost() {
        return mFtpClient == null ? null : mFtpClient.getHost();
    }
    public String getUserName () {
    	return mFtpClient == null ? null : mFtpClient.getUserName();
    }
    public String getHomePath () {
    	// Falls back to "/" when not logged in.
    	return mFtpClient == null ? "/" : mFtpClient.getHome();
    }
    public List<FtpEntry> getFtpList() {
    	synchronized(this) {
    		return mResult;
    	}
    }

    /**
     * Stub is an IBinder that will be returned to callers binding to the service.
     */
	static class ServiceStub extends IFtpClientService.Stub {
		WeakReference<FtpClientService> mService;
		ServiceStub (FtpClientService service) {
			mService = new WeakReference<FtpClientService>(service);
		}
		@Override
		public List<FtpEntry> goHomeDirectory() { 
			return mService.get().goHomeDirectory();
		}
		@Override
		public List<FtpEntry> changeDirectory(String path) {
			return mService.get().changeDirectory(path);
		}

		@Override
		public List<FtpEntry> parentDirectory() { 
			return mService.get().parentDirectory();
		}
		@Override
		public void retrieveFile(int type, String path, long length, String outPath){
			mService.get().retrieveFile(type, path, length, outPath);
		}
		@Override
		public boolean deleteFileFolder(int type, String path)  {
			return mService.get().deleteFileFolder(type, path);
		}
		@Override
		public boolean renameFileFolder(String oldPath, String newPath) {
			return mService.get().renameFileFolder(oldPath, newPath);
		}
		@Override
		public boolean makeDirectory(String path) {
			return mService.get().makeDirectory(path);
		}
		@Override
		public void chmod(String pathname, int access) {
			mService.get().chmod(pathname, access);
		}
		@Override
		public String getHost() {
			return mService.get().getHost();
		}
		@Override
		public String getUserName() {
			return mService.get().getUserName();
		}
		@Override
		public String getHomePath() {
			return mService.get().getHomePath();
		}
		@Override
		public List<FtpEntry> getFtpList() {
			return mService.get().getFtpList();
		}
	}
	/**
	 * Created during field initialization and handed out by onBind.
	 */
	private final IBinder mBinder = new ServiceStub(this);

}
