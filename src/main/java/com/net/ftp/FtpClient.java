package com.net.ftp;

import org.apache.commons.net.ftp.FTPClient;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The commons-net client with the transfer streams this package hands out. At most one transfer
 * is open; closeTransferSocket ends it and reads the server's reply to it.
 */
public class FtpClient extends FTPClient {
	private Closeable mTransfer = null;

	/**
	 * Does nothing when no transfer is open, so the stream's close and a later call may both
	 * come here.
	 */
	void closeTransferSocket() throws IOException {
		if (mTransfer != null) {
			// Cleared before closing, so if close throws, a later call neither closes it again nor
			// reads a second reply.
			Closeable transfer = mTransfer;
			mTransfer = null;
			transfer.close();
			// Reads the transfer's final reply; commons-net needs it before the control connection
			// takes another command.
			completePendingCommand();
		}
	}

	/**
	 * Returns null when the server refuses the file.
	 */
	InputStream retrieve(String path) throws IOException {
		// An earlier transfer has to end first, or its pending reply would be read as the answer
		// to this command.
		closeTransferSocket();
		InputStream in = retrieveFileStream(path);
		if (in == null) {
			return null;
		}
		// The raw stream is kept, so closeTransferSocket closes the socket stream itself.
		mTransfer = in;
		return new FtpInputStream(in, this);
	}

	OutputStream store(String path) throws IOException {
		closeTransferSocket();
		OutputStream out = storeFileStream(path);
		if (out == null) {
			return null;
		}
		// FtpOutputStream writes byte by byte, so the socket gets a buffer.
		out = new BufferedOutputStream(out);
		// The buffered stream is kept, so closing it flushes the last bytes before the reply is
		// read.
		mTransfer = out;
		return new FtpOutputStream(out, this);
	}
}
