/*
 * Takes the real file stored by RNFR and clears it before renaming, so each RNFR serves one RNTO
 * whether the rename succeeds or not. The new name is resolved like any path argument: against the
 * working directory and under the chroot.
 */
package com.net.ftpserver;

import java.io.File;

/**
 * Renames the file named by the last RNFR.
 */
public class CmdRNTO extends FtpCmd implements Runnable {
    protected String input;

    public CmdRNTO(SessionThread sessionThread, String input) {
        super(sessionThread, CmdRNTO.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        File from = sessionThread.getRenameFrom();
        sessionThread.setRenameFrom(null);
        if (from == null) {
            sessionThread.writeString("503 RNFR first\r\n");
        } else if (from.renameTo(inputPathToChrootedFile(getParameter(input)))) {
            sessionThread.writeString("250 Renamed\r\n");
        } else {
            sessionThread.writeString("550 Rename failed\r\n");
        }
    }
}
