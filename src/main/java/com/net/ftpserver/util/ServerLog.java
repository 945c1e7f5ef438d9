package com.net.ftpserver.util;

import android.util.Log;

/**
 * Writes log lines of the FTP server under one tag.
 */
public class ServerLog {
    private final String mTag;

    public ServerLog(String tag) {
        mTag = tag;
    }

    /**
     * level is an android.util.Log priority such as Log.DEBUG, passed on unchanged.
     */
    public void l(int level, String msg) {
        Log.println(level, mTag, msg);
    }
}
