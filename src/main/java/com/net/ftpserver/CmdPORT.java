/*
 * Parses the argument of PORT into an IPv4 address and a port and hands them to the session's
 * DataSocketFactory for the next transfer. Any malformed argument ends in 501.
 */
package com.net.ftpserver;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Active mode: takes the client's data address "h1,h2,h3,h4,p1,p2" for the next transfer.
 */
public class CmdPORT extends FtpCmd implements Runnable {
    protected String input;

    public CmdPORT(SessionThread sessionThread, String input) {
        super(sessionThread, CmdPORT.class.toString());
        this.input = input;
    }

    @Override
    public void run() {
        String[] fields = getParameter(input).trim().split(",");
        try {
            // More or fewer than six fields are treated like a bad number, so the one catch sends
            // 501.
            if (fields.length != 6) {
                throw new NumberFormatException();
            }
            byte[] ip = new byte[4];
            for (int i = 0; i < 4; i++) {
                // Casting 192 to byte gives -64; getByAddress reads only the bits, so the address
                // still holds 192.
                ip[i] = (byte) parseByte(fields[i]);
            }
            int port = parseByte(fields[4]) * 256 + parseByte(fields[5]);
            if (sessionThread.getDataSocketFactory().onPort(InetAddress.getByAddress(ip), port)) {
                sessionThread.writeString("200 PORT command successful\r\n");
            } else {
                sessionThread.writeString("425 Can't use that address\r\n");
            }
        } catch (NumberFormatException | UnknownHostException e) {
            sessionThread.writeString("501 Bad PORT argument\r\n");
        }
    }

    /**
     * Accepts only 0 to 255 after trimming spaces; anything else, non-digits included, throws
     * NumberFormatException.
     */
    private static int parseByte(String field) {
        int value = Integer.parseInt(field.trim());
        if (value < 0 || value > 255) {
            throw new NumberFormatException();
        }
        return value;
    }
}
