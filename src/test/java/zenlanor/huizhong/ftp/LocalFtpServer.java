/*
 * Points FtpServerConfig at the given root, user and password on a free loopback port, starts
 * FtpServerService under Robolectric, and waits until that port accepts a socket. stop destroys
 * the service, and info builds the client-side connection details for the same server.
 */
package zenlanor.huizhong.ftp;

import com.net.ftp.ConnectionManager;
import com.net.ftpserver.util.FtpServerConfig;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The app's own FTP server on a free port of 127.0.0.1, sharing root, user "tester", password "secret". */
public class LocalFtpServer {
	public final File root;
	public final int port;
	private final ServiceController<FtpServerService> mService;

	public LocalFtpServer(File root) throws Exception {
		this.root = root;
		root.mkdirs();
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FtpServerConfig.initPreferences(RuntimeEnvironment.getApplication());
		FtpServerConfig.setPort(port);
		FtpServerConfig.setDirectory(root.getPath());
		FtpServerConfig.setChrootDir(root);
		FtpServerConfig.setUserName("tester");
		FtpServerConfig.setPassword("secret");
		FtpServerConfig.setStatus(true);
		mService = Robolectric.buildService(FtpServerService.class).create().startCommand(0, 1);
		// Up to 50 tries, 100 ms apart; the constructor returns on the first accepted connection,
		// or after about five seconds without one.
		for (int i = 0; i < 50; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
	}

	public ConnectionManager.ConnectionInfo info(String password) {
		return new ConnectionManager.ConnectionInfo(false, "127.0.0.1", port, "tester", password);
	}

	public void stop() {
		mService.destroy();
	}
}
