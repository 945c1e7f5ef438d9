package com.net.ftpserver;

/**
 * Does nothing.
 */
public class CmdNOOP extends FtpCmd implements Runnable {
    protected String input;

    public CmdNOOP(SessionThread sessionThread, String input) {
        super(sessionThread, CmdNOOP.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        sessionThread.writeString("200 OK\r\n");
    }
}
