/*
 * Blocks in accept on the given socket and starts a SessionThread for each client, handing every
 * started session to the service to track. Closing the socket makes accept throw, and that ends
 * the loop.
 */
package com.net.ftpserver;

import android.util.Log;

import zenlanor.huizhong.ftp.FtpServerService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts FTP clients on the bound socket, one SessionThread each, until the service closes the
 * socket.
 */
public class TcpListener extends Thread {
    private static final String TAG = "TcpListener";

    private ServerSocket mListenSocket;
    private FtpServerService mService;

    public TcpListener(ServerSocket listenSocket, FtpServerService service) {
        mListenSocket = listenSocket;
        mService = service;
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket clientSocket = mListenSocket.accept();
                // The data socket factory gets the local address this client connected to, which
                // is the interface the control connection arrived on.
                SessionThread newSession = new SessionThread(clientSocket,
                    new NormalDataSocketFactory(clientSocket.getLocalAddress()));
                newSession.start();
                mService.registerSessionThread(newSession);
            }
        } catch (IOException e) {
            Log.d(TAG, "Listener stopped: " + e.getMessage());
        }
    }
}
