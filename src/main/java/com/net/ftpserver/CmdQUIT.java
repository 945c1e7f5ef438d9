package com.net.ftpserver;

/**
 * Says goodbye and closes the control connection, which ends the session.
 */
public class CmdQUIT extends FtpCmd implements Runnable {

    public CmdQUIT(SessionThread sessionThread, String input) {
        super(sessionThread, CmdQUIT.class.toString());
    }

    @Override
    public void run() {
        sessionThread.writeString("221 Goodbye\r\n");
        // Closing the socket makes the session's read loop end.
        sessionThread.closeSocket();
    }
}
