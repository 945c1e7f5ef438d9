/*
 * Keeps an ongoing status-bar notification that reopens the FileBrowser activity, and stops the
 * service after a minute without use. Two paths post the notification: a start intent with the
 * SERVICECMD action, or a bound client calling through ServiceStub. closeNotification or onDestroy
 * removes it. mServiceInUse (set on bind, cleared on unbind) and the pending delayed-stop message
 * together decide when the service may end. Each start rearms a 60000 ms timer, and binding
 * cancels it.
 */
package zenlanor.huizhong.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import zenlanor.huizhong.FileBrowser.FileBrowser;
import zenlanor.huizhong.FileBrowser.R;

import java.lang.ref.WeakReference;

/**
 * 状态栏notification
 *
 */
public class NotificationService extends Service
{
	/**
	 * Intent action that onStartCommand accepts; any other action still rearms the idle timer but
	 * posts nothing.
	 */
	public final static String SERVICECMD = "zenlanor.huizhong.services.notificationservicecommand";
	
	/**
	 * Extra key holding the package name handed to RemoteViews; when the extra is absent
	 * getStringExtra returns null.
	 */
	public final static String PACKAGENAME = "zenlanor.huizhong.services.packagename";

	/**
	 * Id from the latest onStartCommand, passed to stopSelf so that, by the Service contract, a
	 * newer start request keeps the service running.
	 */
	private int mServiceStartId = -1;

	private boolean mServiceInUse = false;

	private final static int NOTIFICATION_ENDED = 1;
	
	/**
	 * Milliseconds (one minute) the service waits before the delayed-stop handler tries to stop
	 * it.
	 */
	private final static int IDLE_DELAY = 60000;
	
	// The id of notifycation.
	private int TASKBAR_NOTIFICATION_ID;
	
	private Handler mMediaplayerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			// A queued NOTIFICATION_ENDED removes the notification on the main thread; while such
			// a message is queued, the delayed stop below also holds off.
			case NOTIFICATION_ENDED:
				closeNotification();
				break;
			}			
		}		
	};
	
	private Handler mDelayedStopHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Check again to make sure the service is not in use right now
			if (mServiceInUse || mMediaplayerHandler.hasMessages(NOTIFICATION_ENDED)) 
			{
                return;
            }

			// Passing the saved start id means this stop is ignored if a later start arrived in
			// the meantime.
			stopSelf(mServiceStartId);
		}		
	};
	
	// Notification manager	
	private NotificationManager mNManager;

	/**
	 * Service binder for NotificationService.
	 *
	 */
	static class ServiceStub extends INotificationService.Stub 
	{
		/**
		 * Held weakly so the binder, which clients may keep alive, does not keep a destroyed
		 * service in memory.
		 */
		WeakReference<NotificationService> mService;

		ServiceStub(NotificationService service) 
		{
			mService = new WeakReference<NotificationService>(service);
		}

		public void openNotification(String packagename)
		{
			mService.get().openNotification(packagename);
		}

		public void closeNotification()
		{
			mService.get().closeNotification();
		}
	}
	
	/**
	 * One stub per service instance; onBind returns this same stub to every client.
	 */
	private final IBinder mBinder = new ServiceStub(this);
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		mServiceInUse = true;
        // Cancelling the pending stop keeps a bound service alive while a client holds it.
        mDelayedStopHandler.removeCallbacksAndMessages(null);
		return mBinder;
	}
	
	@Override
    public void onRebind(Intent intent) 
	{
        mServiceInUse = true;
        mDelayedStopHandler.removeCallbacksAndMessages(null);
    }
	
	@Override
    public boolean onUnbind(Intent intent) 
	{
        mServiceInUse = false;
        // Unlike the idle timer, this tries to stop at once when clients unbind, still subject to
        // the start id check.
        stopSelf(mServiceStartId);
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;

    }

	@Override
	public void onCreate() 
	{
		Log.i("FileBrowser", "NotificationService::onCreate()");
		super.onCreate();
		mNManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
        Message msg = mDelayedStopHandler.obtainMessage();
        // Arms the idle stop for a service that is created but then neither started again nor
        // bound.
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
	}

	@Override
	public void onDestroy() 
	{
		Log.i("FileBrowser", "NotificationService::onDestroy()");

		// The notification is removed first so it does not outlive the service. Clearing the
		// handlers afterwards keeps a queued stop or close from running on a destroyed service.
		closeNotification();

        // Remove all pending messages before kill the service
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mMediaplayerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		mServiceStartId = startId;

		Log.i("FileBrowser", "NotificationService::onStartCommand()");

		// START_STICKY restarts can deliver a null intent, so the action is only read when an
		// intent is present.
		if (intent != null) 
		{
			String action = intent.getAction();
			if (SERVICECMD.equals(action)) 
			{
				String packagename = intent.getStringExtra(PACKAGENAME);
				openNotification(packagename);
			}
		}

		// make sure the service will shut down on its own if it was
		// just started but not bound to
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		// Clearing first leaves a single pending stop message, so each start pushes the stop one
		// full IDLE_DELAY into the future.
		Message msg = mDelayedStopHandler.obtainMessage();
		mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
		return START_STICKY;
	}
	
	private void openNotification(String packageName)
	{	
		// The layout and view ids come from this app's R, so packageName must name a package whose
		// resources hold them, normally this app's own.
		RemoteViews views = new RemoteViews(packageName, R.layout.statusbar);		
		views.setImageViewResource(R.id.icon, R.drawable.icon);
		views.setTextViewText(R.id.app_name, getString(R.string.app_name));
		
		Intent intent = new Intent();
		ComponentName comp = new ComponentName(this, 
				FileBrowser.class);
		intent.setComponent(comp);		
		
		Notification status = new Notification();
		status.contentView = views;
		
		// Ongoing notifications can't be cleared by the user, so only closeNotification removes
		// this one.
		status.flags |= Notification.FLAG_ONGOING_EVENT;
		status.icon = R.drawable.icon;
		// Request code 0 and no flags let a matching earlier PendingIntent be reused; tapping the
		// notification launches the FileBrowser activity.
		status.contentIntent = PendingIntent.getActivity(this, 0, intent , 0);
		// Posting again with the same id replaces the shown notification rather than adding a
		// second one.
		mNManager.notify(TASKBAR_NOTIFICATION_ID, status);		
	}
	
	private void closeNotification()
	{
		mNManager.cancel(TASKBAR_NOTIFICATION_ID);
	}
}
