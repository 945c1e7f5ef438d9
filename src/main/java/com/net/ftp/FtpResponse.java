package com.net.ftp;

import org.apache.commons.net.ftp.FTPClient;

/**
 * The last reply of the server: its code and full text.
 */
public class FtpResponse {
	private int mReturnCode;
	private String mMessage;

	public FtpResponse(FTPClient client) {
		mReturnCode = client.getReplyCode();
		mMessage = client.getReplyString();
	}

	@Override
	public String toString() {
		// Gives only the code when no text arrived; the trailing line break is removed.
		return mMessage == null ? String.valueOf(mReturnCode) : mMessage.trim();
	}
}
