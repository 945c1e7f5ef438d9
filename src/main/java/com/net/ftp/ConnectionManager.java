package com.net.ftp;

public class ConnectionManager {

	/**
	 * What a login needs; kept so that a transfer thread can log in again with it.
	 */
	public static class ConnectionInfo {
		public String host;
		public int port;
		public String username;
		public String password;

		/**
		 * Fields are public and set only here; FtpConnection hands out this same object.
		 */
		public ConnectionInfo(boolean secure, String host, int port, String username, String password) {
			this.host = host;
			this.port = port;
			this.username = username;
			this.password = password;
		}
	}
}
