/*
 * Resolves the argument to a client-side path and creates the matching real folder under the
 * chroot with mkdir. That call makes no missing parents and fails on a path that already exists.
 * Success replies 257 with the client-side path, such as "/docs/new".
 */
package com.net.ftpserver;

import java.io.File;

/**
 * Makes a folder and replies with its path.
 */
public class CmdMKD extends FtpCmd implements Runnable {
    protected String input;

    public CmdMKD(SessionThread sessionThread, String input) {
        super(sessionThread, CmdMKD.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        File dir = inputPathToVirtual(getParameter(input));
        if (inputPathToChrootedFile(dir.getPath()).mkdir()) {
            sessionThread.writeString("257 \"" + dir.getPath() + "\" created\r\n");
        } else {
            sessionThread.writeString("550 Create failed\r\n");
        }
    }
}
