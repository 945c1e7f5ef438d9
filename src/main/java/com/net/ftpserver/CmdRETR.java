/*
 * Opens the real file under the chroot first, so a missing path or a folder gets 550 before any
 * data connection is asked for. It then copies the file to the data socket in 8192-byte blocks.
 * The final reply is 425, 426 or 451 if something failed, else 226.
 */
package com.net.ftpserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Sends a file over the data connection.
 */
public class CmdRETR extends FtpCmd implements Runnable {
    protected String input;

    public CmdRETR(SessionThread sessionThread, String input) {
        super(sessionThread, CmdRETR.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        File file = inputPathToChrootedFile(getParameter(input));
        FileInputStream in;
        try {
            in = new FileInputStream(file);
        } catch (IOException e) {
            sessionThread.writeString("550 No such file\r\n");
            return;
        }
        sessionThread.writeString("150 Sending file\r\n");
        String reply = "226 Transfer complete\r\n";
        if (!sessionThread.startUsingDataSocket()) {
            reply = "425 Can't open data connection\r\n";
        } else {
            byte[] buf = new byte[8192];
            int len;
            try {
                while ((len = in.read(buf)) != -1) {
                    // A failed send stops the copy at once; the rest of the file is not read.
                    if (!sessionThread.sendViaDataSocket(buf, len)) {
                        reply = "426 Transfer aborted\r\n";
                        break;
                    }
                }
            } catch (IOException e) {
                reply = "451 Read error\r\n";
            }
        }
        // The file and the data socket are closed before the final reply on every path after the
        // 150, so the client sees the end of the data first.
        try {
            in.close();
        } catch (IOException e) {
            // Do nothing
        }
        sessionThread.closeDataSocket();
        sessionThread.writeString(reply);
    }
}
