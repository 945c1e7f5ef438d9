/*
 * Deletes the real folder under the chroot. File.delete removes only an empty folder, and the
 * isDirectory check keeps RMD from deleting a plain file; both cases get 550.
 */
package com.net.ftpserver;

import java.io.File;

/**
 * Removes an empty folder.
 */
public class CmdRMD extends FtpCmd implements Runnable {
    protected String input;

    public CmdRMD(SessionThread sessionThread, String input) {
        super(sessionThread, CmdRMD.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        File dir = inputPathToChrootedFile(getParameter(input));
        if (dir.isDirectory() && dir.delete()) {
            sessionThread.writeString("250 Directory removed\r\n");
        } else {
            sessionThread.writeString("550 Remove failed\r\n");
        }
    }
}
