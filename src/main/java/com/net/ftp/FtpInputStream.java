/*
 * Input stream over an FTP data connection; closing it also closes the client's transfer socket.
 */
package com.net.ftp;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FtpInputStream extends FilterInputStream {

    private FtpClient client;

    FtpInputStream(InputStream istr, FtpClient client) throws IOException {
        super(istr);
        this.client = client;
    }

    @Override
	public void close() throws IOException {
        // The wrapped stream is closed first, then the client's transfer socket.
        super.close();
        client.closeTransferSocket();
    }
}
