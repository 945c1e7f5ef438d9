/*
 * Abstract plan for a session's data connection: set up passive mode (onPasv, getPasvIp) or active
 * mode (onPort), then onTransfer supplies the socket for a transfer.
 */
package com.net.ftpserver;

import com.net.ftpserver.util.ServerLog;

import java.net.InetAddress;
import java.net.Socket;

public abstract class DataSocketFactory {
	/**
	 * Named after the runtime subclass, because getClass is resolved on the concrete object.
	 */
	protected ServerLog myLog = new ServerLog(this.getClass().getName());

	public abstract int onPasv();

	public abstract Socket onTransfer();

	public abstract InetAddress getPasvIp();

	public abstract boolean onPort(InetAddress add, int port);

	public abstract void reportTraffic(long numBytes);

}
