package com.net.ftpserver;

/**
 * Names the system, so clients read LIST in the Unix form.
 */
public class CmdSYST extends FtpCmd implements Runnable {

    public CmdSYST(SessionThread sessionThread, String input) {
        super(sessionThread, CmdSYST.class.toString());
    }

    @Override
    public void run() {
        // L8 gives eight-bit bytes as the local byte size.
        sessionThread.writeString("215 UNIX Type: L8\r\n");
    }
}
