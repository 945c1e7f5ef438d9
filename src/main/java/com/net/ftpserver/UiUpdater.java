/*
 * Keeps a process-wide list of Handlers and posts an empty message with what 0 to each one. All
 * three operations lock the same list, so worker threads can notify while screens register or
 * unregister.
 */
package com.net.ftpserver;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens (message 0) that the server state changed. Called from worker
 * threads.
 */
public class UiUpdater {
    private static final List<Handler> mClients = new ArrayList<Handler>();

    public static void registerClient(Handler client) {
        synchronized (mClients) {
            if (!mClients.contains(client)) {
                mClients.add(client);
            }
        }
    }

    public static void unregisterClient(Handler client) {
        synchronized (mClients) {
            mClients.remove(client);
        }
    }

    public static void updateClients() {
        synchronized (mClients) {
            for (Handler client : mClients) {
                client.sendEmptyMessage(0);
            }
        }
    }
}
