/*
 * Character writer over an FTP data connection; closing it also closes the client's transfer
 * socket.
 */
package com.net.ftp;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

public class FtpWriter extends FilterWriter {

    private FtpClient client;

    FtpWriter(Writer out, FtpClient client) throws IOException {
        super(out);
        this.client = client;
    }

    @Override
	public void close() throws IOException {
        // The wrapped writer is closed first, then the transfer socket.
        super.close();
        client.closeTransferSocket();
    }
}
