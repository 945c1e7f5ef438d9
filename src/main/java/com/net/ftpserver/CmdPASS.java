/*
 * Compares the password with the configured one and the name stored by an earlier USER with the
 * configured name. Success sets the login flag that FtpCmd.dispatchCommand checks. Without an
 * earlier USER the stored name is null, equals fails and the reply is 530. A failed attempt also
 * clears an earlier login.
 */
package com.net.ftpserver;

import com.net.ftpserver.util.FtpServerConfig;

/**
 * Logs in when the user name and password are the server settings.
 */
public class CmdPASS extends FtpCmd implements Runnable {
    protected String input;

    public CmdPASS(SessionThread sessionThread, String input) {
        super(sessionThread, CmdPASS.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        String password = getParameter(input);
        if (FtpServerConfig.getUserName().equals(sessionThread.getUserName())
                && FtpServerConfig.getPassword().equals(password)) {
            sessionThread.setAuthenticated(true);
            sessionThread.writeString("230 Logged in\r\n");
        } else {
            sessionThread.setAuthenticated(false);
            sessionThread.writeString("530 Login incorrect\r\n");
        }
    }
}
