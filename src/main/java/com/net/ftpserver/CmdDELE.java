/*
 * Maps the argument to a real file under the chroot and deletes it. Folders and missing paths fail
 * the isFile check and get 550, as does a delete the file system refuses.
 */
package com.net.ftpserver;

import java.io.File;

/**
 * Deletes a file.
 */
public class CmdDELE extends FtpCmd implements Runnable {
    protected String input;

    public CmdDELE(SessionThread sessionThread, String input) {
        super(sessionThread, CmdDELE.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        File file = inputPathToChrootedFile(getParameter(input));
        if (file.isFile() && file.delete()) {
            sessionThread.writeString("250 File deleted\r\n");
        } else {
            sessionThread.writeString("550 Delete failed\r\n");
        }
    }
}
