/*
 * Stores the name as given and clears the login flag, so sending USER again logs the session out
 * until a matching PASS. Only CmdPASS checks the name.
 */
package com.net.ftpserver;

/**
 * Remembers the user name; the password follows with PASS.
 */
public class CmdUSER extends FtpCmd implements Runnable {
    protected String input;

    public CmdUSER(SessionThread sessionThread, String input) {
        super(sessionThread, CmdUSER.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        sessionThread.setUserName(getParameter(input));
        sessionThread.setAuthenticated(false);
        sessionThread.writeString("331 Send password\r\n");
    }
}
