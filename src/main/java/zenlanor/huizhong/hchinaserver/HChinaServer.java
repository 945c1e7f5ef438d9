/*
 * TCP listener on one port that hands each accepted connection to an HChinaServerClientSocket run
 * on a cached thread pool, and keeps the accepted sockets in mListClient. Constructing the object
 * binds the port. run() must be started on its own thread, where it blocks in accept. exitServer
 * stops the loop and closes the listening socket, and client handlers remove their sockets through
 * clientExit.
 */
package zenlanor.huizhong.hchinaserver;

import static zenlanor.huizhong.hchinaserver.HChinaSocketUtils.WriteLog;

import zenlanor.huizhong.hchinaserver.HChinaSocketUtils.Defs;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HChinaServer implements Runnable, Defs
{	
	private static final String TAG = "HChinaServer";

	private boolean mStop = false;
	
	/**
	 * Port used by the no-argument constructor; the int constructor replaces it before init binds.
	 */
	private int mPort = SERVER_PORT;
	
	private ServerSocket mServer = null;
	
	private ExecutorService mExecutorSr = null; 	
	
	private List<Socket> mListClient = null;
	
	public HChinaServer()
	{
		init();
	}
	
	public HChinaServer(int port)
	{
		mPort = port;
		init();
	}
	
	private void init()
	{
		WriteLog(TAG, "init(), mPort: " + mPort);
		mExecutorSr = Executors.newCachedThreadPool(); 
		mListClient = new ArrayList<Socket>();
		createServer();
	}
	
	private void createServer()
	{
		WriteLog(TAG, "createServer()");
		if ( mServer == null )
		{
			try 
			{
				// If the port cannot be bound, mServer stays null and run() ends on its first
				// pass.
				mServer = new ServerSocket(mPort);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * mServer is null here when createServer could not bind the port.
	 */
	public void exitServer()
	{
		mStop = true;
		// Only empties the list; the accepted client sockets are not closed here.
		mListClient.clear();
		
		try 
		{
			if ( mServer != null )
				mServer.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		mServer = null;				
	}
	
	public void clientExit(Socket socket)
	{
		WriteLog(TAG, "clientExit()");
		// Socket does not override equals, so the exact accepted object must be passed for
		// removal.
		mListClient.remove(socket);		
	}
	
	/**
	 * Accepts one client after another until exitServer closes the socket.
	 */
	public void run()
	{
		while ( !mStop )
		{
			if ( mServer == null )
			{
				mStop = true;
			}
			else
			{
				try 
				{
					WriteLog(TAG, "run()");
					Socket client = mServer.accept();
					if ( null != client )
					{
						// Added before the handler starts, so the handler's clientExit finds it in
						// the list.
						mListClient.add(client);
						
						HChinaServerClientSocket clientsocket = 
							new HChinaServerClientSocket(this, client);
						
						// The cached pool starts a new thread when none is idle, so each connected
						// client gets its own thread.
						mExecutorSr.execute(clientsocket);
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}			
		}
	}
}
