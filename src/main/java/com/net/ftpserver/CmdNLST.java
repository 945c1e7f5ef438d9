/*
 * Keeps CmdLIST's run, option skipping and replies, and writes only each entry's name, one per
 * line.
 */
package com.net.ftpserver;

import java.io.File;

/**
 * Lists the names only.
 */
public class CmdNLST extends CmdLIST {

    public CmdNLST(SessionThread sessionThread, String input) {
        super(sessionThread, input);
    }

    @Override
    protected String makeLine(File file) {
        return file.getName() + "\r\n";
    }
}
