package com.net.ftp;

import android.util.Log;

import java.io.File;

public class FtpUtils {
	public static final String FTP_PROTOCOL = "ftp";
	public static final String SFTP_PROTOCOL = "sftp";

	public static final int FILE_PERMISSION_STRING = 0;
	public static final int FILE_HIDE = 1;
	public static final int FILE_PERMISSION_OWNER = 0;
	public static final int FILE_PERMISSION_GROUP = 3;
	public static final int FILE_PERMISSION_OTHER = 6;
	public static final int FILE_LENGTH = 4;
	public static final int FILE_DATETIME_START = 5;
	public static final int FILE_DATETIME_END = 7;
	public static final int FILE_NAME = 8;
	
	public static void Logv(String TAG, String msg) {
		Log.v(TAG, msg);
	}

	public static void Loge(String TAG, String msg) {
		Log.e(TAG, msg);
	}
	
	/**
	 * Returns the text before the last '/'; "/a/b" gives "/a", "/a" gives "", and a path with no
	 * '/' comes back unchanged.
	 */
	public static String getParentOfPath(String path) {
		String strParentPath = path;
		int nPos = path.lastIndexOf("/");
		if (nPos != -1) {
			strParentPath = path.substring(0, nPos);
		}
		return strParentPath;
	}
	
	 /**
     * Checks whether the string contains an URL. An URL is terminated by
     * the next separator char. The presence of a protocol is checked but its missing
     * name will not raise an exception.
     *
     * @param  url The string to be checked
     * @return      True if the string contains an URL
     */
    public static boolean isURL(String url) {
        // Uses the later of the first platform separator and the first '/', so on Unix both are
        // the same index.
        int separatorIndex = Math.max(url.indexOf(File.separatorChar), url.indexOf('/'));

        if (separatorIndex == 0) {
            return false;	//Windows UNC path
        }
        if (separatorIndex == 2) {
            return false;  	//Windows path, e.g. C:\\...
        }
        
        int urlIndex = url.indexOf(':');
        // An index of 0 or 1 is rejected, so "c:" style drive letters and a leading ':' never
        // count as a protocol.
        if (urlIndex <= 1) {
            return false;
        }
        
        return ((separatorIndex == -1) || (urlIndex <= separatorIndex));
    }

    /**
     * Get protocol name of the URL.
     *
     * @param  url is the path to get the protocol
     * @return protocol name, the text before the first ':'
     */
    public static String getProtocolOfURL(String url) {
        int protocolPos = url.indexOf(':');
        return (url.substring(0, protocolPos));
    }
}
