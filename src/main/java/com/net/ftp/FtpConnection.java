package com.net.ftp;

import android.content.Context;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.datetime.Datetime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * One logged-in FTP session in passive, binary mode. Remote paths are absolute; listings come
 * back as FtpEntry lists (type 1 file, 2 folder) with their icons.
 */
public class FtpConnection {
	private static final String TAG = "FtpConnection";
	/**
	 * Milliseconds, so 20 seconds for connecting, for control replies and for data reads.
	 */
	private static final int TIMEOUT = 20000;

	private ConnectionManager.ConnectionInfo mInfo;
	private FtpClient mClient = new FtpClient();
	private String mHome = "/";

	/**
	 * UnknownHostException and ConnectException come through as they are; a refused login
	 * throws FtpLoginException.
	 */
	public FtpConnection(Context context, ConnectionManager.ConnectionInfo info) throws IOException {
		mInfo = info;

		mClient.setConnectTimeout(TIMEOUT);
		mClient.setDefaultTimeout(TIMEOUT);
		mClient.setDataTimeout(Duration.ofMillis(TIMEOUT));
		// Set before connect so that paths and listings with non-ASCII names go as UTF-8.
		mClient.setControlEncoding("UTF-8");
		mClient.connect(info.host, info.port);
		// A server can accept the TCP connection and still greet with a non-2xx reply.
		if (!FTPReply.isPositiveCompletion(mClient.getReplyCode())) {
			// Taken before disconnect so that the exception carries the server's own reason.
			FtpResponse response = new FtpResponse(mClient);
			mClient.disconnect();
			throw new FtpException(TAG, response);
		}
		if (!mClient.login(info.username, info.password)) {
			FtpResponse response = new FtpResponse(mClient);
			mClient.disconnect();
			throw new FtpLoginException(TAG, response);
		}
		// Passive mode is local commons-net state that connect resets, so it is set after
		// connecting.
		mClient.enterLocalPassiveMode();
		// Binary, so files are sent byte for byte with no line-ending conversion.
		mClient.setFileType(FTP.BINARY_FILE_TYPE);
		// The server's start folder; "/" when PWD gives nothing.
		mHome = normalizePath(mClient.printWorkingDirectory());
	}

	/**
	 * A leading "/" and no trailing one, except for the root itself; "/" when unknown.
	 */
	static String normalizePath(String path) {
		if (path == null || path.length() == 0) {
			return "/";
		}
		// For example "pub/" becomes "/pub", "///" becomes "/", and null becomes "/". Inner double
		// slashes are kept.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	public List<FtpEntry> listDirectory(String path) throws IOException {
		// An open transfer has to end before commands go on the control connection.
		mClient.closeTransferSocket();
		// The working directory changes first, so a missing folder fails here; listFiles then
		// lists that directory. The change stays in effect afterwards.
		if (!mClient.changeWorkingDirectory(path)) {
			throw new FtpException(TAG, new FtpResponse(mClient));
		}
		// Normalized so that child paths are joined with exactly one slash.
		return toEntries(normalizePath(path), mClient.listFiles());
	}

	public List<FtpEntry> parentDirectory() throws IOException {
		mClient.closeTransferSocket();
		// The result is not checked: at the root the folder stays "/", so the root is listed
		// again.
		mClient.changeToParentDirectory();
		return listDirectory(normalizePath(mClient.printWorkingDirectory()));
	}

	/**
	 * Entries of a folder, without "." and "..", as a list the caller may change.
	 */
	private List<FtpEntry> toEntries(String dir, FTPFile[] files) {
		List<FtpEntry> list = new ArrayList<FtpEntry>();
		for (FTPFile file : files) {
			// commons-net gives null for a line it cannot parse.
			if (file == null || file.getName().equals(".") || file.getName().equals("..")) {
				continue;
			}
			String name = file.getName();
			// Anything that is not a directory, links included, is a file (1).
			int type = file.isDirectory() ? 2 : 1;
			int resId = type == 2 ? FileResource.getFolderType(FileBrowserConfig.getFolderType())
					: FileResource.getFileIcon(name);

			// "rwxr-xr-x" and its octal value, owner first.
			String perm = "";
			int mode = 0;
			// One bit per permission, owner read first, so "rwxr-xr-x" gives binary 111101101,
			// which is 493 or octal 755.
			for (int access = FTPFile.USER_ACCESS; access <= FTPFile.WORLD_ACCESS; access++) {
				for (int p = FTPFile.READ_PERMISSION; p <= FTPFile.EXECUTE_PERMISSION; p++) {
					boolean has = file.hasPermission(access, p);
					// charAt(p) relies on READ, WRITE and EXECUTE being 0, 1 and 2.
					perm += has ? "rwx".charAt(p) : '-';
					mode = mode * 2 + (has ? 1 : 0);
				}
			}
			// A listing line with no date gives an empty string.
			String date = file.getTimestamp() == null ? ""
					: Datetime.longToDateString("yyyy/MM/dd", file.getTimestamp().getTimeInMillis());
			// The root is a special case so that "/" and "a" make "/a" and not "//a".
			String path = dir.equals("/") ? "/" + name : dir + "/" + name;

			// FtpAttribute reads a hidden value of 1 as "not hidden".
			list.add(new FtpEntry(resId, name, path, type, file.getSize(),
					name.startsWith(".") ? 0 : 1, mode, perm, date));
		}
		return list;
	}

	/**
	 * Null when the server refuses the file; closing the stream ends the transfer.
	 */
	public InputStream retrieve(String path) throws IOException {
		return mClient.retrieve(path);
	}

	public OutputStream store(String path) throws IOException {
		return mClient.store(path);
	}

	public boolean makeDirectory(String path) throws IOException {
		return mClient.makeDirectory(path);
	}

	public boolean removeDirectory(String path) throws IOException {
		return mClient.removeDirectory(path);
	}

	public boolean removeFile(String path) throws IOException {
		return mClient.deleteFile(path);
	}

	public boolean rename(String from, String to) throws IOException {
		return mClient.rename(from, to);
	}

	public boolean chmod(String path, int access) throws IOException {
		// The mode is sent in octal, for example 493 becomes "SITE CHMOD 755 /path". True only on
		// a 2xx reply.
		return mClient.sendSiteCommand("CHMOD " + Integer.toOctalString(access) + " " + path);
	}

	public void closeTransferSocket() throws IOException {
		mClient.closeTransferSocket();
	}

	/**
	 * The socket is closed even when the server no longer answers.
	 */
	public void logout() throws IOException {
		try {
			// The open transfer ends first, or its pending reply would be read as the answer to
			// QUIT.
			mClient.closeTransferSocket();
			mClient.logout();
		} finally {
			mClient.disconnect();
		}
	}

	public String getHome() {
		return mHome;
	}

	public String getHost() {
		return mInfo.host;
	}

	public String getUserName() {
		return mInfo.username;
	}

	public ConnectionManager.ConnectionInfo getConnectionInfo() {
		return mInfo;
	}
}
