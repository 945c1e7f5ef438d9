/*
 * Per-connection handler run on the server's thread pool. It wraps the accepted socket in a line
 * reader and an auto-flushing writer, and run() logs each line received. On end of stream or a
 * read error it deregisters the socket from its HChinaServer and stops.
 */
package zenlanor.huizhong.hchinaserver;

import static zenlanor.huizhong.hchinaserver.HChinaSocketUtils.WriteLog;

import zenlanor.huizhong.hchinaserver.HChinaSocketUtils.Defs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class HChinaServerClientSocket implements Runnable, Defs 
{
	private static final String TAG =
			"HChinaServerClientSocket";
	
	private HChinaServer mServer = null;
	
	private Socket mSocket = null;
	
	private BufferedReader mReader = null;
	private PrintWriter mWriter = null;

	/**
	 * Set by clientExit; run checks it before each read.
	 */
	private boolean mStop = false;
	
	public HChinaServerClientSocket(HChinaServer server, Socket socket)
	{
		WriteLog(TAG, "HChinaServerClientSocket()");
		mServer = server;
		mSocket = socket;
		init();
	}
	
	private void init()
	{
		WriteLog(TAG, "init()");
		try 
		{
			mReader = new BufferedReader(new InputStreamReader(
					mSocket.getInputStream()));
			// Auto-flush sends each sendmsg line to the client at once.
			mWriter = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(mSocket.getOutputStream())), true);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void sendmsg(String msg)
	{
		WriteLog(TAG, "sendmsg(), msg: " + msg);
		// Does nothing when init could not create the writer.
		if ( mWriter != null )
			mWriter.println(msg);
	}
	
	/**
	 * Removes the socket from the server's list without closing it, then sets mStop so run()
	 * ends.
	 */
	public void clientExit()
	{
		WriteLog(TAG, "clientExit()");
		// Must run before mSocket is cleared, since the server removes the list entry by this
		// socket object.
		mServer.clientExit(mSocket);
		mSocket = null;
		mStop = true;
	}	
	
	/**
	 * Logs each line until the client closes the stream or the socket fails.
	 */
	public void run() 
	{
		while ( !mStop )
		{
			try 
			{
				// No read timeout is set on the accepted socket, so this blocks until a line, end
				// of stream or an error arrives.
				String msg = mReader.readLine();
				if ( msg == null )
					clientExit();
				else
					WriteLog(TAG, "msg: " + msg);				
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				// After an error the loop ends instead of retrying the read.
				clientExit();
			}
		}
	}

}
