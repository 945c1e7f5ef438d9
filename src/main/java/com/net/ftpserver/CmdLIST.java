/*
 * Resolves the argument to a real file or folder under the chroot and builds the whole listing in
 * memory. It then sends the listing over the data connection that SessionThread opens. Replies
 * come in order: 150, then 425 if no data connection comes, else 226 or 426 once the data socket
 * is closed. CmdNLST reuses run and changes only makeLine.
 */
package com.net.ftpserver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lists a folder (or one file) over the data connection, one "ls -l" line per entry.
 */
public class CmdLIST extends FtpCmd implements Runnable {
    // Files older than this show the year instead of the time, as ls does.
    private static final long HALF_YEAR = 183L * 24 * 60 * 60 * 1000;

    protected String input;

    public CmdLIST(SessionThread sessionThread, String input) {
        super(sessionThread, CmdLIST.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        String param = getParameter(input);
        // Options such as "-a" or "-la" are ignored.
        while (param.startsWith("-")) {
            int index = param.indexOf(' ');
            param = index < 0 ? "" : param.substring(index + 1);
        }
        File dir = inputPathToChrootedFile(param);
        if (!dir.exists()) {
            sessionThread.writeString("550 No such directory\r\n");
            return;
        }
        // A plain file gives a listing with that one entry.
        File[] files = dir.isDirectory() ? dir.listFiles() : new File[] { dir };
        StringBuilder listing = new StringBuilder();
        for (File file : files) {
            listing.append(makeLine(file));
        }

        // 150 is written before the data connection is asked for, so a failure there is reported
        // afterwards with 425.
        sessionThread.writeString("150 Sending listing\r\n");
        if (!sessionThread.startUsingDataSocket()) {
            sessionThread.writeString("425 Can't open data connection\r\n");
            return;
        }
        byte[] bytes;
        try {
            bytes = listing.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = new byte[0];
        }
        boolean sent = sessionThread.sendViaDataSocket(bytes, bytes.length);
        // The data socket is closed before the final reply, so the client has the end of the
        // listing when 226 arrives.
        sessionThread.closeDataSocket();
        sessionThread.writeString(sent ? "226 Transfer complete\r\n" : "426 Transfer aborted\r\n");
    }

    /**
     * Permissions, link count, owner and group are fixed text; only type, length, date and name
     * come from the file. A file changed ten days ago shows its time, such as "Mar 05 14:30"; one
     * older than HALF_YEAR shows the year in that place. Locale.US keeps the month names in
     * English.
     */
    protected String makeLine(File file) {
        long modified = file.lastModified();
        String pattern = System.currentTimeMillis() - modified > HALF_YEAR
                         ? "MMM dd  yyyy" : "MMM dd HH:mm";
        String date = new SimpleDateFormat(pattern, Locale.US).format(new Date(modified));
        String perm = file.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--";
        return perm + " 1 owner group " + file.length() + " " + date + " " + file.getName()
               + "\r\n";
    }
}
