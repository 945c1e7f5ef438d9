/*
 * Output stream over an FTP data connection; closing it also closes the client's transfer socket.
 */
package com.net.ftp;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FtpOutputStream extends FilterOutputStream {

    private FtpClient client;
    
    FtpOutputStream(OutputStream ostr, FtpClient client) throws IOException {
        super(ostr);
        this.client = client;
    }
    
    @Override
	public void close() throws IOException {
        // Closing flushes and closes the wrapped stream before the socket is released.
        super.close();
        client.closeTransferSocket();
    }

}
