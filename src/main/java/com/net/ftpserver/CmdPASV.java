package com.net.ftpserver;

/**
 * Opens a passive data port and tells the client where it is.
 */
public class CmdPASV extends FtpCmd implements Runnable {
    protected String input;

    public CmdPASV(SessionThread sessionThread, String input) {
        super(sessionThread, CmdPASV.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        DataSocketFactory factory = sessionThread.getDataSocketFactory();
        int port = factory.onPasv();
        byte[] ip = factory.getPasvIp().getAddress();
        if (port == -1 || ip.length != 4) {
            sessionThread.writeString("425 Can't open passive port\r\n");
            return;
        }
        sessionThread.writeString("227 Entering Passive Mode (" + (ip[0] & 0xff) + ","
            + (ip[1] & 0xff) + "," + (ip[2] & 0xff) + "," + (ip[3] & 0xff) + ","
            + (port >> 8) + "," + (port & 0xff) + ")\r\n");
    }
}
