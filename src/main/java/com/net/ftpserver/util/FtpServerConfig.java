/*
 * Holds the FTP server settings in static fields. initPreferences loads them once from their own
 * preferences file, and most setters write them back. initPreferences must run first, because the
 * persisting setters go through the instance it creates and would throw NullPointerException
 * before it exists. Status and the chroot folder live only in memory.
 */
package com.net.ftpserver.util;

import android.content.Context;
import android.os.Environment;

import zenlanor.huizhong.ftp.configs.FtpDefaultConfig;

import java.io.File;

/**
 * Settings of the built-in FTP server, kept in their own preferences file. The running status
 * is not stored, so a new process always starts as stopped.
 */
public class FtpServerConfig extends FtpDefaultConfig {

    /**
     * Preferences file name and the keys of the four stored values.
     */
    public interface Defs {
        public final static String PREFS_NAME = "zenlanor.huizhong.ftpserver";

        public final static String KEY_PORT = "Port";
        public final static String KEY_DIRECTORY = "Directory";
        public final static String KEY_USERNAME = "UserName";
        public final static String KEY_PASSWORD = "Password";
    }

    /**
     * Created by the first initPreferences call; later calls see it non-null and keep the values
     * already loaded.
     */
    private static FtpServerConfig mServerConfig = null;

    private static boolean mStatus = false;
    private static int mPort = 0;
    private static String mDirectory = null;
    private static String mUserName = null;
    private static String mPassword = null;
    private static File mChrootDir = null;

    /**
     * Only the first call loads the values; the defaults are port 5060, admin/admin and the
     * external storage root, which is also the chroot.
     */
    public static void initPreferences(Context context) {
        if (mServerConfig == null) {
            mServerConfig = new FtpServerConfig();
            mServerConfig.initPrefer(context, Defs.PREFS_NAME);

            mPort = mServerConfig.getSharedPrefInt(Defs.KEY_PORT, 5060);
            mDirectory = mServerConfig.getSharedPrefString(Defs.KEY_DIRECTORY,
                             Environment.getExternalStorageDirectory().getAbsolutePath());
            mUserName = mServerConfig.getSharedPrefString(Defs.KEY_USERNAME, "admin");
            mPassword = mServerConfig.getSharedPrefString(Defs.KEY_PASSWORD, "admin");
            // The chroot starts as the loaded directory. setDirectory later changes only the
            // stored path, and the chroot follows only through setChrootDir.
            mChrootDir = new File(mDirectory);
        }
    }

    public static boolean getStatus() {
        return mStatus;
    }

    public static void setStatus(boolean status) {
        mStatus = status;
    }

    public static int getPort() {
        return mPort;
    }

    public static void setPort(int port) {
        mPort = port;
        // The field is updated first, so getPort returns the new value at once; the value is then
        // written under KEY_PORT.
        mServerConfig.setSharedPref(Defs.KEY_PORT, port);
    }

    public static String getDirectory() {
        return mDirectory;
    }

    public static void setDirectory(String directory) {
        mDirectory = directory;
        mServerConfig.setSharedPref(Defs.KEY_DIRECTORY, directory);
    }

    public static File getChrootDir() {
        return mChrootDir;
    }

    public static void setChrootDir(File chrootDir) {
        // Not persisted: after a restart the chroot is rebuilt from the stored directory.
        mChrootDir = chrootDir;
    }

    public static String getUserName() {
        return mUserName;
    }

    public static void setUserName(String userName) {
        mUserName = userName;
        mServerConfig.setSharedPref(Defs.KEY_USERNAME, userName);
    }

    public static String getPassword() {
        return mPassword;
    }

    public static void setPassword(String password) {
        mPassword = password;
        mServerConfig.setSharedPref(Defs.KEY_PASSWORD, password);
    }
}
