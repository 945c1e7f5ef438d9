/*
 * TCP client that connects to SERVER_HOST:SERVER_PORT, sends a header line and then a login line,
 * and after that logs each line the server sends. Construction connects on the calling thread.
 * start runs run() on a new thread, which reads with a timeout and reconnects through init()
 * whenever the connection is lost. stop closes the streams and the socket and ends the loop.
 * mSocket, mReader and mWriter are shared by the caller and that thread, and receiveMsg is empty,
 * so incoming lines are only logged.
 */
package zenlanor.huizhong.hchinaserver;

import static zenlanor.huizhong.hchinaserver.HChinaSocketUtils.WriteLog;

import android.content.Context;

import zenlanor.huizhong.hchinaserver.HChinaSocketUtils.Defs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class HChinaClient implements Runnable, Defs
{
	private static final String TAG = "HChinaClient";	

	private BufferedReader mReader = null;
	private PrintWriter mWriter = null;

	private Socket mSocket = null;
	
	private String mUserName = null;
	private String mPassword = null;
	
	/**
	 * volatile so that a stop() call on another thread is seen by the run loop.
	 */
	private volatile boolean mStop = false;

	private Thread mThread = null;
	
	private Context mContext = null;
	
	/**
	 * The constructor connects and sends the login header and the login at once, on the calling
	 * thread.
	 */
	public HChinaClient(String username, String password)
	{
		mUserName = username;
		mPassword = password;
		
		init();
	}
	
	public void init()
	{
		WriteLog(TAG, "init()");
		
		try 
		{
			InetSocketAddress remoteAddr = new InetSocketAddress(
					SERVER_HOST, SERVER_PORT);
			
			mSocket = new Socket();
			if ( null == mSocket )
				WriteLog(TAG, "init(), mSocket == null");
			else
				WriteLog(TAG, "init(), mSocket != null");			

			// SO_LINGER of TIMEOUT_2 seconds: close blocks up to that long while unsent data is
			// delivered.
			mSocket.setSoLinger(true, TIMEOUT_2);
			mSocket.setSoTimeout(TIMEOUT_2000);
			mSocket.setSendBufferSize(BUFFER_SIZE_32);
			mSocket.setReceiveBufferSize(BUFFER_SIZE_32);
			mSocket.setTcpNoDelay(true);
		
			// connect has no timeout argument; on failure the exception is only printed and
			// mSocket stays unconnected, which run() detects through isConnected.
			mSocket.connect(remoteAddr);

			mReader = new BufferedReader(new InputStreamReader(
					mSocket.getInputStream()));
			// Auto-flush is on, so each println reaches the socket immediately.
			mWriter = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(mSocket.getOutputStream())), true);
			
			// 发送用户登录信息
			StructLogin login = new StructLogin();
			// getBytes here and new String in StructLogin both use the platform default charset.
			login.byteName = mUserName.getBytes();
			login.bytePwd = mPassword.getBytes();
			
			// 发送用户注册信息
			sendUserLogin(login.toString().getBytes().length);			
			mWriter.println(login);
		}
		catch (UnknownHostException e) 
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}				
	}
	
	/**
	 * Closes the writer, reader and socket but leaves the fields set; callers that want a
	 * reconnect set mSocket to null afterwards.
	 */
	public void reinit()
	{
		if ( mWriter != null )
			mWriter.close();

		if ( mReader != null )
		{
			try 
			{
				mReader.close();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		if ( mSocket != null )
		{
			try 
			{
				mSocket.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	
	public void sendMsg(String buffer) 
	{
		WriteLog(TAG, "sendMsg(), " + buffer);
		if ( null != mWriter )
			mWriter.println(buffer);
	}

	/**
	 * Sends the header as one text line; for a 5-byte login it is "4660 5 1 0", since 0x1234 is
	 * 4660. mWriter must already exist, which init ensures by calling this after creating it.
	 */
	public void sendUserLogin(long bufLength)
	{
		StructHead headLogin = new StructHead();
		headLogin.nHead = StructHead.RT_HEAD_NET;
		headLogin.dwBufLeng = bufLength;
		headLogin.dwFuncNumber = StructHead.RT_REGISTER_NET;
		headLogin.dwStatus = StructHead.RT_NORMAL_STATUS_NET;		
		mWriter.println(headLogin);
	}
	
	private void receiveMsg(String buffer)
	{
		
	}
	
	/**
	 * Only the first start creates the thread; a later call while it runs just clears mStop.
	 */
	public void start(Context context)
	{
		WriteLog(TAG, "Starting");
		mContext = context;
		mStop = false;
		if ( null == mThread )
		{
			mThread = new Thread(this);
			mThread.start();
		}
	}
	
	public void stop()
	{
		// Closing the socket first makes a readLine blocked in the run thread fail instead of
		// waiting out its timeout.
		reinit();
		
		WriteLog(TAG, "Stopping");
		mStop = true;
		if ( null != mThread )
		{
			// interrupt cuts short a sleep in the not-connected branch; the empty catch then falls
			// through to reinit and the loop check.
			mThread.interrupt();
			mThread = null;
		}		
	}
	
	/**
	 * Loops until mStop is set; each readLine waits at most the 2000 ms socket timeout, and each
	 * timeout is printed and the loop repeats. A connection the server closed, or one that could
	 * not be made (after a 2000 ms wait), is dropped so that init() connects again.
	 */
	public void run()
	{		
		while ( !mStop )
		{
			// A null mSocket means the previous connection was dropped, so init reconnects and
			// sends the login again.
			if ( mSocket == null )
				init();
			if ( mSocket.isConnected() )
			{
				if ( !mSocket.isInputShutdown() )
				{
					try 
					{
						String buffer = mReader.readLine();
						if ( buffer != null )						
							WriteLog(TAG, "buffer: " + buffer);
						else
						{
							// readLine returns null when the server has closed the stream.
							reinit();
							mSocket = null;
						}
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}

				}
			}
			else
			{
				try 
				{
					Thread.sleep(TIMEOUT_2000);
				} 
				catch (InterruptedException e) 
				{
				}
				reinit();
				mSocket = null;
			}
		}
	}
}
