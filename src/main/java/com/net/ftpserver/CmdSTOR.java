/*
 * Creates or empties the real file under the chroot, then copies the data connection into it in
 * 8192-byte blocks until the client closes its end. Replies follow the same order as CmdRETR: 150,
 * then 425, 451 or 226 once the file and the data socket are closed.
 */
package com.net.ftpserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Receives a file over the data connection, replacing one of the same name.
 */
public class CmdSTOR extends FtpCmd implements Runnable {
    protected String input;

    public CmdSTOR(SessionThread sessionThread, String input) {
        super(sessionThread, CmdSTOR.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        File file = inputPathToChrootedFile(getParameter(input));
        FileOutputStream out;
        try {
            // Opening truncates an existing file at once, before the data connection is asked for;
            // a folder or an unwritable path throws and gets 550.
            out = new FileOutputStream(file);
        } catch (IOException e) {
            sessionThread.writeString("550 Can't create file\r\n");
            return;
        }
        sessionThread.writeString("150 Receiving file\r\n");
        String reply = "226 Transfer complete\r\n";
        if (!sessionThread.startUsingDataSocket()) {
            reply = "425 Can't open data connection\r\n";
        } else {
            byte[] buf = new byte[8192];
            int len;
            try {
                // receiveFromDataSocket gives -1 both at the end of the upload and on a socket
                // error, so 451 comes only from a failed write to the file.
                while ((len = sessionThread.receiveFromDataSocket(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                reply = "451 Write error\r\n";
            }
        }
        try {
            out.close();
        } catch (IOException e) {
            // Do nothing
        }
        sessionThread.closeDataSocket();
        sessionThread.writeString(reply);
    }
}
