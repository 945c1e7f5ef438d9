package com.net.ftpserver;

/**
 * Says goodbye and closes the control connection, which ends the session.
 */
public class CmdQUIT extends FtpCmd implements Runnable {
    protected String input;

    public CmdQUIT(SessionThread sessionThread, String input) {
        super(sessionThread, CmdQUIT.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        sessionThread.writeString("221 Goodbye\r\n");
        sessionThread.closeSocket();
    }
}
