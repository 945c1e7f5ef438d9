/*
 * Runs one client's control connection on its own thread. Commands are dispatched one at a time on
 * that thread, so a transfer holds back the reading of the next command. Commands reach the
 * session's state through the accessors: working directory, user name, login flag, pending rename
 * and the current data socket. startUsingDataSocket opens that socket, and closeDataSocket closes
 * it after each transfer.
 */
package com.net.ftpserver;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Serves one FTP client: reads command lines from the control socket and runs each one. The
 * working directory is kept as the path the client sees ("/" is the shared folder).
 */
public class SessionThread extends Thread {
    private static final String TAG = "SessionThread";

    private Socket mCmdSocket;
    private Socket mDataSocket = null;
    private DataSocketFactory mDataSocketFactory;

    /**
     * Client-side path, absolute from the shared folder; FtpCmd resolves path arguments against
     * it.
     */
    private File mWorkingDir = new File("/");
    private String mUserName = null;
    private boolean mAuthenticated = false;
    /**
     * Real path under the chroot, set by RNFR and cleared by RNTO.
     */
    private File mRenameFrom = null;

    public SessionThread(Socket socket, DataSocketFactory dataSocketFactory) {
        mCmdSocket = socket;
        mDataSocketFactory = dataSocketFactory;
    }

    @Override
    public void run() {
        writeString("220 FTP server ready\r\n");
        try {
            BufferedReader in = new BufferedReader(
                new InputStreamReader(mCmdSocket.getInputStream(), "UTF-8"));
            String line;
            // readLine drops the line ending. The loop ends when the client closes the connection,
            // and a read on a socket closed by QUIT ends it through the catch.
            while ((line = in.readLine()) != null) {
                FtpCmd.dispatchCommand(this, line);
            }
        } catch (IOException e) {
            Log.d(TAG, "Session ended: " + e.getMessage());
        }
        // Reached both after end of input and after a read error, so any data socket still open is
        // closed with the session.
        closeDataSocket();
        closeSocket();
    }

    /**
     * Each reply is flushed at once; a failed write is only logged, so callers never learn whether
     * the client got it.
     */
    public void writeString(String str) {
        try {
            OutputStream out = mCmdSocket.getOutputStream();
            out.write(str.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            Log.d(TAG, "Write failed: " + e.getMessage());
        }
    }

    public void closeSocket() {
        try {
            mCmdSocket.close();
        } catch (IOException e) {
            // Do nothing
        }
    }

    /**
     * Opens the data connection announced by PASV.
     */
    public boolean startUsingDataSocket() {
        // The factory connects out for PORT or accepts on the PASV port; null means there was no
        // route or no connection came.
        mDataSocket = mDataSocketFactory.onTransfer();
        return mDataSocket != null;
    }

    /**
     * Writes straight to the socket without buffering; only valid after startUsingDataSocket
     * returned true.
     */
    public boolean sendViaDataSocket(byte[] bytes, int len) {
        try {
            mDataSocket.getOutputStream().write(bytes, 0, len);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the count of bytes read, -1 at the end of the upload or on error.
     */
    public int receiveFromDataSocket(byte[] buf) {
        // Returns fewer bytes than the buffer holds whenever less has arrived; callers must use
        // the count.
        try {
            return mDataSocket.getInputStream().read(buf);
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Does nothing when no data socket is open, so commands may call it after a failed start.
     */
    public void closeDataSocket() {
        if (mDataSocket != null) {
            try {
                mDataSocket.close();
            } catch (IOException e) {
                // Do nothing
            }
            mDataSocket = null;
        }
    }

    public DataSocketFactory getDataSocketFactory() {
        return mDataSocketFactory;
    }

    public File getWorkingDir() {
        return mWorkingDir;
    }

    public void setWorkingDir(File workingDir) {
        mWorkingDir = workingDir;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public File getRenameFrom() {
        return mRenameFrom;
    }

    public void setRenameFrom(File renameFrom) {
        mRenameFrom = renameFrom;
    }
}
