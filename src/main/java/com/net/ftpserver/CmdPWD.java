/*
 * Handles the PWD command by replying to the client with the session's working directory as an
 * absolute path in a 257 reply.
 */
package com.net.ftpserver;

import android.util.Log;

public class CmdPWD extends FtpCmd implements Runnable {

    public CmdPWD(SessionThread sessionThread, String input) {
        super(sessionThread, CmdPWD.class.toString());
    }

    @Override
	public void run() {
        myLog.l(Log.DEBUG, "PWD executing");
        String currentDir = sessionThread.getWorkingDir().getAbsolutePath();       
        // An empty path falls back to "/", so the reply never holds empty quotes.
        if (currentDir.length() == 0) {
            currentDir = "/";
        }
        android.util.Log.v("PWD-ppp", "current dir : " + currentDir);
        // The line ends with CRLF, as FTP control replies require.
        sessionThread.writeString("257 \"" + currentDir + "\"\r\n");
        myLog.l(Log.DEBUG, "PWD complete");
    }
}
