package com.net.ftpserver;

/**
 * Accepts ASCII and binary type; files are always sent as they are.
 */
public class CmdTYPE extends FtpCmd implements Runnable {

    public CmdTYPE(SessionThread sessionThread, String input) {
        super(sessionThread, CmdTYPE.class.toString());
    }

    @Override
    public void run() {
        // Every argument is accepted, so files go byte for byte even in ASCII type.
        sessionThread.writeString("200 Type set\r\n");
    }
}
