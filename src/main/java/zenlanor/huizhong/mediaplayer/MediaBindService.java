/*
 * Starts MediaPlayerService and binds a caller to it. Each caller's ServiceConnection is kept in a
 * static map keyed by its Context, so unbindFromService can find it later.
 */
package zenlanor.huizhong.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import java.util.HashMap;

public class MediaBindService {
	private static HashMap<Context, ServiceConnection> sConnectMap = new HashMap<Context, ServiceConnection>();
	public static boolean bindToService(Context context, ServiceConnection callback) {
        Log.i("FileBrowser", "bindToService()");
        context.startService(new Intent(context, MediaPlayerService.class));
        // A second bind from the same context replaces the stored connection.
        sConnectMap.put(context, callback);
        // Flags of 0 omit BIND_AUTO_CREATE, so binding relies on the startService call above
        // having created the service.
        return context.bindService((new Intent()).setClass(context, MediaPlayerService.class), callback, 0);
    }
	
	public static void unbindFromService(Context context) {
		Log.i("FileBrowser", "unbindFromService()");
	        // The entry is removed before unbinding, so a repeated call for the same context does
	        // nothing.
	        ServiceConnection connection = sConnectMap.remove(context);
	        if(connection != null) {
	        	context.unbindService(connection);
	        }
	}
}
