/*
 * Character reader over an FTP data connection; closing it also closes the client's transfer
 * socket.
 */
package com.net.ftp;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public class FtpReader extends FilterReader {

    private FtpClient client;
    
    FtpReader(Reader in, FtpClient client) throws IOException {
        super(in);
        this.client = client;
    }
    
    @Override
	public void close() throws IOException {
        // The wrapped reader is closed first, then the transfer socket.
        super.close();
        client.closeTransferSocket();
    }
}
