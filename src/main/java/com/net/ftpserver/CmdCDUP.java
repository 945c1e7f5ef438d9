package com.net.ftpserver;

/**
 * CWD to the parent folder.
 */
public class CmdCDUP extends CmdCWD {

    public CmdCDUP(SessionThread sessionThread, String input) {
        // The argument is ignored, and ".." resolves against the working directory.
        super(sessionThread, "CWD ..");
    }
}
