package com.net.ftpserver;

/**
 * Names the system, so clients read LIST in the Unix form.
 */
public class CmdSYST extends FtpCmd implements Runnable {
    protected String input;

    public CmdSYST(SessionThread sessionThread, String input) {
        super(sessionThread, CmdSYST.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        sessionThread.writeString("215 UNIX Type: L8\r\n");
    }
}
