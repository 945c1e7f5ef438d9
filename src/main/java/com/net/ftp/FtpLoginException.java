/*
 * Login failure variant of FtpException that logs the response the same way.
 */
package com.net.ftp;

public class FtpLoginException extends FtpException {
	public FtpLoginException(String TAG, FtpResponse response) {
		super(TAG, response);
	}

}
