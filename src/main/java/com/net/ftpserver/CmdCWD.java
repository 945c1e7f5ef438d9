/*
 * Resolves the argument against the session's working directory to a client-side path, then checks
 * the matching real folder under the chroot. The working directory changes only when that real
 * path exists as a folder. Otherwise the reply is 550.
 */
package com.net.ftpserver;

import java.io.File;

/**
 * Changes the working directory to an existing folder.
 */
public class CmdCWD extends FtpCmd implements Runnable {
    protected String input;

    public CmdCWD(SessionThread sessionThread, String input) {
        super(sessionThread, CmdCWD.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        File dir = inputPathToVirtual(getParameter(input));
        if (inputPathToChrootedFile(dir.getPath()).isDirectory()) {
            sessionThread.setWorkingDir(dir);
            sessionThread.writeString("250 Directory changed\r\n");
        } else {
            sessionThread.writeString("550 No such directory\r\n");
        }
    }
}
