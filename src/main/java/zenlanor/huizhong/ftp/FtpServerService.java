/*
 * Runs an FTP server inside an Android service. onCreate loads the FTP preferences, builds the
 * session list and takes a wake lock and a Wi-Fi lock. Each start command spawns a thread that
 * binds the listening socket, posts an ongoing notification and hands the socket to a TcpListener.
 * New SessionThreads are added through registerSessionThread, which prunes finished ones.
 * onDestroy undoes all of this in a fixed order and refreshes UI clients. Static helpers report
 * Wi-Fi state and the device's Wi-Fi address.
 */
package zenlanor.huizhong.ftp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.net.ftpserver.SessionThread;
import com.net.ftpserver.TcpListener;
import com.net.ftpserver.UiUpdater;
import com.net.ftpserver.util.FtpServerConfig;
import com.net.ftpserver.util.Util;

import zenlanor.huizhong.FileBrowser.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class FtpServerService extends Service implements Runnable {

    private static final boolean DBG = false;
    private static final String TAG = "FtpServerServices";

    private static final int HANDLE_TOAST = 1;
    private static final int TIMEOUT = 8;
    private static final int FTP_NOTIFY_SERVICE = 10;

    protected WifiManager.WifiLock mWifiLock = null;
    protected PowerManager.WakeLock mWakeLock = null;
    protected WifiManager mWifiManager = null;
    protected PowerManager mPowerManager = null;

    private Thread mServerThread = null;
    private TcpListener mWifiListener = null;
    private ServerSocket mListenSocket = null;
    private List<SessionThread> mSessionThreads = null;

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that constructs the
     * service. Toasts are shown from that thread, which is why run() posts them through this
     * handler instead of calling Toast itself.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_TOAST: {
                    String value = (String)msg.obj;
                    // Drops any still-queued toast messages, so a burst of errors does not leave a
                    // backlog of toasts waiting.
                    removeMessages(HANDLE_TOAST);
                    Context context = getApplicationContext();
                    Toast.makeText(context, value, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    };

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        FtpServerConfig.initPreferences(context);

        // The list must exist before any session can be registered or terminated.
        mSessionThreads = new ArrayList<SessionThread>();
        mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);

        // Both locks are held for the service's whole lifetime and are released only in onDestroy.
        acquireWakeLock();
        acquireWifiLock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FtpServerConfig.setStatus(false);

        NotificationManager notifManager =
            (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id that run() passed to notify, so the ongoing notification disappears.
        notifManager.cancel(FTP_NOTIFY_SERVICE);

        // The server thread and listener are interrupted and joined before the socket is closed;
        // only then are the open sessions closed and the locks released.
        releaseThread();
        releaseWifiListener();
        releaseListener();
        terminateAllSessions();
        releaseWakeLock();
        releaseWifiLock();
        UiUpdater.updateClients();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Binding and the listener start happen in run() on this new thread, off the thread that
        // delivers start commands.
        mServerThread = new Thread(this);
        mServerThread.start();
        return super.onStartCommand(intent, flags, startId);
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        UiUpdater.updateClients();

        try {
            // If binding fails, for example because the port is already taken, a toast is queued
            // and stopSelf leads to onDestroy, which performs the cleanup.
            acquireListener();
        } catch (IOException e) {
            sendToast(getApplicationContext().getString(
                                  R.string.server_create_socket_error));
            stopSelf();
            return;
        }

        String name = getString(R.string.ftp_server_name);
        String desc = getString(R.string.ftp_notification_message);
        // The notification is flagged ongoing, and tapping it opens FtpServerActivity.
        Notification notification = new Notification(R.drawable.f_ftpserver,
                                   name, System.currentTimeMillis());
        {
            Context context = getApplicationContext();
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
                                        null, context, FtpServerActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                                          notificationIntent, 0);

            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.setLatestEventInfo(context, name, desc, contentIntent);
            NotificationManager notifManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.notify(FTP_NOTIFY_SERVICE, notification);
        }

        // run() returns right after starting the listener, so mServerThread ends quickly and
        // accepting connections is left to TcpListener.
        mWifiListener = new TcpListener(mListenSocket, this);
        mWifiListener.start();
    }

    /**
     * Can be called from any thread; the toast itself is shown by handler on its looper thread.
     */
    private void sendToast(String value) {
        Message msg = handler.obtainMessage(HANDLE_TOAST);
        msg.what = HANDLE_TOAST;
        msg.obj = value;
        handler.sendMessage(msg);
    }

    public void registerSessionThread(SessionThread newSession) {
        // Synchronizes on the same monitor as terminateAllSessions, so the list never changes
        // while sessions are being closed. Dead threads are first gathered into toBeRemoved,
        // because removing them inside the for-each loop would throw
        // ConcurrentModificationException. Example: with [A dead, B alive], registering C closes
        // A's socket and leaves [B, C].
        synchronized (this) {
            List<SessionThread> toBeRemoved = new ArrayList<SessionThread>();
            for (SessionThread sessionThread : mSessionThreads) {
                if (!sessionThread.isAlive()) {
                    try {
                        // join on a thread that is no longer alive returns at once. If it is
                        // interrupted, the thread stays in the list and its socket is not closed.
                        sessionThread.join();
                        toBeRemoved.add(sessionThread);
                        sessionThread.closeSocket();
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                }
            }

            for (SessionThread removeThread : toBeRemoved) {
                mSessionThreads.remove(removeThread);
            }

            mSessionThreads.add(newSession);
        }
    }

    private void terminateAllSessions() {
        synchronized (this) {
            // Closes both the data and the control socket of each session. Entries are not removed
            // from the list.
            for (SessionThread sessionThread : mSessionThreads) {
                if (sessionThread != null) {
                    sessionThread.closeDataSocket();
                    sessionThread.closeSocket();
                }
            }
        }
    }

    private void releaseThread() {
        if (mServerThread != null) {
            mServerThread.interrupt();
            try {
                // join's argument is in milliseconds, so this waits at most 8 ms and then carries
                // on whether or not the thread has ended.
                mServerThread.join(TIMEOUT);
            } catch (InterruptedException e) {
                // Do nothing
            }
            mServerThread = null;
        }
    }

    private void releaseWifiListener() {
        if (mWifiListener != null) {
            mWifiListener.interrupt();
            try {
                mWifiListener.join(TIMEOUT);
            } catch (InterruptedException e) {
                // Do nothing
            }
            mWifiListener = null;
        }
    }

    /**
     * Synchronized and idempotent: the socket is created only when none exists. SO_REUSEADDR has
     * to be set before bind to take effect, and it lets the port be rebound while an earlier
     * socket is still in TIME_WAIT.
     */
    private synchronized void acquireListener() throws IOException {
        if (mListenSocket == null) {
            mListenSocket = new ServerSocket();
            mListenSocket.setReuseAddress(true);
            mListenSocket.bind(new InetSocketAddress(FtpServerConfig.getPort()));
        }
    }

    private void releaseListener() {
        if (mListenSocket != null) {
            try {
                mListenSocket.close();
            } catch (IOException e) {
                // Do nothing;
            }
            mListenSocket = null;
        }
    }

    private void acquireWakeLock() {
        if (mWakeLock == null) {
            // FULL_WAKE_LOCK keeps the screen and CPU on. The null check ensures the lock is
            // acquired only once.
            mWakeLock = mPowerManager.newWakeLock(
                            PowerManager.FULL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }
    }

    private void acquireWifiLock() {
        if (mWifiLock == null) {
            mWifiLock = mWifiManager.createWifiLock(getClass().getName());
            mWifiLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            try {
                // A RuntimeException from release, such as releasing a lock that is not held, is
                // ignored, and the field is cleared anyway.
                mWakeLock.release();
            } catch (RuntimeException e) {
                // Do nothing
            }
            mWakeLock = null;
        }
    }

    private void releaseWifiLock() {
        if (mWifiLock != null) {
            try {
                mWifiLock.release();
            } catch (RuntimeException e) {
                // Do nothing
            }
            mWifiLock = null;
        }
    }

    public static void updateClients() {
        UiUpdater.updateClients();
    }

    /**
     * Returns null when Wi-Fi is not fully enabled, or when the connection reports address 0,
     * meaning no IP has been assigned. Any other value is converted by Util.intToInet.
     */
    public static InetAddress getWifiIp(Context context) {
        WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        InetAddress address;
        if (isWifiEnabled(context)) {
            int ipAsInt = wifiMgr.getConnectionInfo().getIpAddress();
            if (ipAsInt == 0) {
                address = null;
            } else {
                address = Util.intToInet(ipAsInt);
            }
        } else {
            address = null;
        }
        return address;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Only WIFI_STATE_ENABLED counts as enabled. The enabling, disabling and unknown states
        // all give false.
        return wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }
}
