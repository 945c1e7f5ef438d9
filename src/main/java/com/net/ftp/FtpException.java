/*
 * IOException with no message that logs the given FTP response as an error when it is built.
 */
package com.net.ftp;

import java.io.IOException;

public class FtpException extends IOException {
	public FtpException(String TAG, FtpResponse response) {
		super();
		FtpUtils.Loge(TAG, "response: " + response.toString());
	}
}
