/*
 * Replies 213 with the byte length of the real file under the chroot; a folder or a missing path
 * fails isFile and gets 550.
 */
package com.net.ftpserver;

import java.io.File;

/**
 * Replies with the length of a file.
 */
public class CmdSIZE extends FtpCmd implements Runnable {
    protected String input;

    public CmdSIZE(SessionThread sessionThread, String input) {
        super(sessionThread, CmdSIZE.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        File file = inputPathToChrootedFile(getParameter(input));
        if (file.isFile()) {
            sessionThread.writeString("213 " + file.length() + "\r\n");
        } else {
            sessionThread.writeString("550 No such file\r\n");
        }
    }
}
