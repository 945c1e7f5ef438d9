/*
 * Maps command verbs to command classes and runs each command line a session reads.
 * dispatchCommand looks up the verb, refuses all but a few verbs until login, builds the class by
 * reflection and calls run. Subclasses use the shared session for replies and state. getParameter
 * and the two path helpers turn arguments into client-side and real paths.
 */
package com.net.ftpserver;

import android.util.Log;

import com.net.ftpserver.util.FtpServerConfig;
import com.net.ftpserver.util.ServerLog;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One FTP command of a session. dispatchCommand builds the class named by the verb of a command
 * line and runs it on the session thread.
 */
public abstract class FtpCmd implements Runnable {
    protected SessionThread sessionThread;
    protected ServerLog myLog;

    /**
     * Keys are upper-case verbs, and the X forms map to the same classes. Each class listed needs
     * a public constructor taking (SessionThread, String), which dispatchCommand looks up.
     */
    private static final Map<String, Class<? extends FtpCmd>> mCmdTable =
        new HashMap<String, Class<? extends FtpCmd>>();

    static {
        mCmdTable.put("USER", CmdUSER.class);
        mCmdTable.put("PASS", CmdPASS.class);
        mCmdTable.put("SYST", CmdSYST.class);
        mCmdTable.put("TYPE", CmdTYPE.class);
        mCmdTable.put("NOOP", CmdNOOP.class);
        mCmdTable.put("QUIT", CmdQUIT.class);
        mCmdTable.put("PWD", CmdPWD.class);
        mCmdTable.put("XPWD", CmdPWD.class);
        mCmdTable.put("CWD", CmdCWD.class);
        mCmdTable.put("CDUP", CmdCDUP.class);
        mCmdTable.put("XCUP", CmdCDUP.class);
        mCmdTable.put("PASV", CmdPASV.class);
        mCmdTable.put("PORT", CmdPORT.class);
        mCmdTable.put("LIST", CmdLIST.class);
        mCmdTable.put("NLST", CmdNLST.class);
        mCmdTable.put("RETR", CmdRETR.class);
        mCmdTable.put("STOR", CmdSTOR.class);
        mCmdTable.put("SIZE", CmdSIZE.class);
        mCmdTable.put("DELE", CmdDELE.class);
        mCmdTable.put("MKD", CmdMKD.class);
        mCmdTable.put("XMKD", CmdMKD.class);
        mCmdTable.put("RMD", CmdRMD.class);
        mCmdTable.put("XRMD", CmdRMD.class);
        mCmdTable.put("RNFR", CmdRNFR.class);
        mCmdTable.put("RNTO", CmdRNTO.class);
    }

    public FtpCmd(SessionThread sessionThread, String logName) {
        this.sessionThread = sessionThread;
        myLog = new ServerLog(logName);
    }

    @Override
    public abstract void run();

    public static void dispatchCommand(SessionThread session, String inputString) {
        // The verb is the first space-separated word, upper-cased with Locale.US: "retr a.txt"
        // gives "RETR". An empty line gives "", which matches no key and gets 502.
        String verb = inputString.split(" ")[0].trim().toUpperCase(Locale.US);
        Class<? extends FtpCmd> cmdClass = mCmdTable.get(verb);
        if (cmdClass == null) {
            session.writeString("502 Command not implemented\r\n");
            return;
        }
        // Only these commands may come before a successful login.
        if (!session.isAuthenticated() && cmdClass != CmdUSER.class && cmdClass != CmdPASS.class
                && cmdClass != CmdQUIT.class && cmdClass != CmdSYST.class
                && cmdClass != CmdNOOP.class) {
            session.writeString("530 Not logged in\r\n");
            return;
        }
        // An exception from the constructor or from run is logged and answered with 451, and the
        // session goes on reading commands.
        try {
            cmdClass.getConstructor(SessionThread.class, String.class)
                .newInstance(session, inputString).run();
        } catch (Exception e) {
            Log.e("FtpCmd", "Command " + verb + " failed", e);
            session.writeString("451 Local error\r\n");
        }
    }

    /**
     * The text after the verb, spaces inside kept.
     */
    public static String getParameter(String input) {
        // Only the first space splits: "STOR my file.txt" gives "my file.txt", "CWD  x" gives "
        // x", and a verb alone gives "", which the path helpers resolve to the working directory.
        int index = input.indexOf(' ');
        return index < 0 ? "" : input.substring(index + 1);
    }

    /**
     * The path as the client sees it: absolute from the shared folder, ".." never climbs above
     * "/".
     */
    protected File inputPathToVirtual(String param) {
        // An absolute argument replaces the working directory and a relative one is added to it:
        // in "/music", "../photos" gives "/photos" and "a" gives "/music/a".
        return new File(Paths.get(sessionThread.getWorkingDir().getPath())
                        .resolve(param).normalize().toString());
    }

    protected File inputPathToChrootedFile(String param) {
        // The client-side path starts with "/" and is appended to the configured chroot folder, so
        // "/docs" names the docs folder inside it.
        return new File(FtpServerConfig.getChrootDir(), inputPathToVirtual(param).getPath());
    }
}
