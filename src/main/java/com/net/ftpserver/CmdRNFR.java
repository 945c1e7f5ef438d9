/*
 * Checks that the real path under the chroot exists and stores it in the session for the next
 * RNTO. A missing path clears any name stored earlier, so a following RNTO gets 503.
 */
package com.net.ftpserver;

import java.io.File;

/**
 * Remembers the file or folder that RNTO renames.
 */
public class CmdRNFR extends FtpCmd implements Runnable {
    protected String input;

    public CmdRNFR(SessionThread sessionThread, String input) {
        super(sessionThread, CmdRNFR.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        File file = inputPathToChrootedFile(getParameter(input));
        if (file.exists()) {
            sessionThread.setRenameFrom(file);
            sessionThread.writeString("350 Send the new name\r\n");
        } else {
            sessionThread.setRenameFrom(null);
            sessionThread.writeString("550 No such file\r\n");
        }
    }
}
