/*
 * Holds at most one pending data route: a listening socket set up by onPasv or an address set up
 * by onPort. Each command that needs a data connection calls onTransfer once through
 * SessionThread, which uses the route and discards it.
 */
package com.net.ftpserver;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Data connections: PASV opens a port on the address the client reached and the next transfer
 * accepts one connection on it; PORT keeps the client's address and the next transfer connects
 * there. Whichever came last decides.
 */
public class NormalDataSocketFactory extends DataSocketFactory {
    private static final int ACCEPT_TIMEOUT = 20000;

    private InetAddress mPasvIp;
    /**
     * Open only from onPasv until the next onTransfer, onPort or onPasv.
     */
    private ServerSocket mServer = null;
    /**
     * Non-null only from onPort until the next onTransfer or onPasv; mPort is read only while it
     * is set.
     */
    private InetAddress mPortIp = null;
    private int mPort;

    public NormalDataSocketFactory(InetAddress pasvIp) {
        mPasvIp = pasvIp;
    }

    @Override
    public int onPasv() {
        closeServer();
        try {
            // Port 0 lets the system pick a free port; the backlog is one waiting connection,
            // bound to the address the PASV reply names.
            mServer = new ServerSocket(0, 1, mPasvIp);
            return mServer.getLocalPort();
        } catch (IOException e) {
            myLog.l(Log.INFO, "PASV could not open a port");
            return -1;
        }
    }

    @Override
    public Socket onTransfer() {
        if (mPortIp != null) {
            InetAddress ip = mPortIp;
            // Cleared first, so one PORT serves one transfer even when the connect fails.
            mPortIp = null;
            try {
                return new Socket(ip, mPort);
            } catch (IOException e) {
                myLog.l(Log.INFO, "No data connection");
                return null;
            }
        }
        if (mServer == null) {
            return null;
        }
        try {
            // accept waits at most ACCEPT_TIMEOUT ms for the client; a timeout is an IOException
            // and gives null.
            mServer.setSoTimeout(ACCEPT_TIMEOUT);
            return mServer.accept();
        } catch (IOException e) {
            myLog.l(Log.INFO, "No data connection");
            return null;
        } finally {
            // The listening socket is closed whatever accept did, so each transfer needs a new
            // PASV.
            closeServer();
        }
    }

    @Override
    public InetAddress getPasvIp() {
        return mPasvIp;
    }

    @Override
    public boolean onPort(InetAddress add, int port) {
        // closeServer also clears mPortIp, so it must run before the new address is stored; every
        // call returns true.
        closeServer();
        mPortIp = add;
        mPort = port;
        return true;
    }

    @Override
    public void reportTraffic(long numBytes) {
    }

    private void closeServer() {
        mPortIp = null;
        if (mServer != null) {
            try {
                mServer.close();
            } catch (IOException e) {
                // Do nothing
            }
            mServer = null;
        }
    }
}
