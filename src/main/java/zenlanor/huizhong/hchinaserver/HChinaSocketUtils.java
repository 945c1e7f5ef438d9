/*
 * Holds constants shared by the client, the servers and the service through the Defs interface,
 * which those classes implement, plus a helper that logs at verbose level.
 */
package zenlanor.huizhong.hchinaserver;

import android.util.Log;

public class HChinaSocketUtils
{	
	public interface Defs
	{
		public final static int MAX_SERVER = 2;	
		
		/**
		 * The system property zenlanor.huizhong.hchinaserver.host, else the given address.
		 */
		public final static String SERVER_HOST = System.getProperty("zenlanor.huizhong.hchinaserver.host", "10.45.1.101");
		
		public final static int SERVER_PORT = 6050;
		
		/**
		 * 32 * 1024 = 32768 bytes, the client's send and receive buffer sizes.
		 */
		public final static int BUFFER_SIZE_32 = 32 * 1024;
		
		/**
		 * Seconds, as HChinaClient passes it to setSoLinger.
		 */
		public final static int TIMEOUT_2 = 2;
		
		/**
		 * Milliseconds: the client's read timeout and its wait before reconnecting.
		 */
		public final static int TIMEOUT_2000 = 2 * 1000;
	}
	
	public static void WriteLog(String TAG, String msg) 
	{
		Log.v(TAG, msg);
    }
}
