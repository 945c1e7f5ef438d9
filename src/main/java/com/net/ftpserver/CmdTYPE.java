package com.net.ftpserver;

/**
 * Accepts ASCII and binary type; files are always sent as they are.
 */
public class CmdTYPE extends FtpCmd implements Runnable {
    protected String input;

    public CmdTYPE(SessionThread sessionThread, String input) {
        super(sessionThread, CmdTYPE.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        sessionThread.writeString("200 Type set\r\n");
    }
}
