/*
 * Android service that, when created, starts MAX_SERVER HChinaServer listeners on consecutive
 * ports from SERVER_PORT, each on its own thread. When destroyed it tells each of them to exit.
 * onBind returns null, so the service can only be started, not bound.
 */
package zenlanor.huizhong.hchinaserver;

import static zenlanor.huizhong.hchinaserver.HChinaSocketUtils.WriteLog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import zenlanor.huizhong.hchinaserver.HChinaSocketUtils.Defs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HChinaService extends Service implements Defs 
{

	private static final String TAG = "HChinaService";
	
	private List<HChinaServer> mListServer = null;
	
	private ExecutorService mExecutorSr = null; 
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		WriteLog(TAG, "onCreate()");
		
		mExecutorSr = Executors.newCachedThreadPool(); 
		
		mListServer = new ArrayList<HChinaServer>();
		// With MAX_SERVER 2 and SERVER_PORT 6050 this listens on ports 6050 and 6051.
		for ( int i=0; i<MAX_SERVER; i++ )
		{
			HChinaServer sr = new HChinaServer(SERVER_PORT+i);
			mListServer.add( sr );
			// Each server's run() blocks in accept, so each needs its own thread.
			Thread thead = new Thread(sr);
			thead.start();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		WriteLog(TAG, "onDestroy()");
		
		for ( HChinaServer server : mListServer )
		{
			server.exitServer();
		}
		
		mExecutorSr.shutdown();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}

}
