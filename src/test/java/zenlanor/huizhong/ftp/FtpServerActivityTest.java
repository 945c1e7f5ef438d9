/*
 * Prepares a shared tree, picks a free port, fills the server screen's fields and clicks Start. It
 * then runs the captured start intent through FtpServerService and retries connecting until the
 * listener answers. Tests use an Apache Commons Net FTPClient to check login, listings, transfers
 * in passive and active mode, and folder and file changes, as well as what Stop and Store do.
 * tearDown stops the server only while FtpServerConfig reports it running, because some tests stop
 * it themselves.
 */
package zenlanor.huizhong.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.net.ftpserver.util.FtpServerConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenlanor.huizhong.FileBrowser.R;

/** The server screen's Start button runs FtpServerService on a free port; a real client talks to it. */
@RunWith(RobolectricTestRunner.class)
public class FtpServerActivityTest {
	private File mShared;
	private int mPort;
	private FtpServerActivity mActivity;
	private ServiceController<FtpServerService> mService;
	private final FTPClient mClient = new FTPClient();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mShared = new File(Environment.getExternalStorageDirectory(), "shared");
		new File(mShared, "sub").mkdirs();
		Files.write(new File(mShared, "a.txt").toPath(), "hello".getBytes());
		Files.write(new File(mShared, "sub/b.txt").toPath(), "bee".getBytes());
		// Binds port 0 to learn a free port and closes it at once, so the service can bind the
		// same number.
		try (ServerSocket s = new ServerSocket(0)) {
			mPort = s.getLocalPort();
		}
		mActivity = Robolectric.setupActivity(FtpServerActivity.class);
		type(R.id.etServerPort, "" + mPort);
		type(R.id.textviewDirectory, mShared.getPath());
		type(R.id.textViewUserName, "tester");
		type(R.id.textViewPassword, "secret");
		mActivity.findViewById(R.id.ButtonStartStop).performClick();
		Intent started = shadowOf(mActivity).getNextStartedService();
		// Robolectric does not start services by itself, so the captured intent is run here with
		// start id 1.
		mService = Robolectric.buildService(FtpServerService.class, started).create().startCommand(0, 1);
		// Up to 50 tries, 100 ms apart, while the listener comes up; a failed try throws and
		// sleeps, and the loop ends once connected.
		for (int i = 0; i < 50 && !mClient.isConnected(); i++) {
			try {
				mClient.connect("127.0.0.1", mPort);
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		if (mClient.isConnected()) {
			mClient.disconnect();
		}
		if (FtpServerConfig.getStatus()) {
			mActivity.findViewById(R.id.ButtonStartStop).performClick();
			mService.destroy();
		}
	}

	private void type(int id, String text) {
		((TextView) mActivity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	/**
	 * Passive mode makes the client open data connections to the server; binary type keeps byte
	 * counts exact.
	 */
	private void login() throws IOException {
		assertTrue(mClient.login("tester", "secret"));
		mClient.enterLocalPassiveMode();
		mClient.setFileType(FTP.BINARY_FILE_TYPE);
	}

	@Test
	public void screenShowsRunningStatusAndAddressAndLocksStore() {
		assertEquals("Running", text(R.id.textViewStatus));
		assertEquals("Stop", text(R.id.ButtonStartStop));
		assertEquals("ftp://127.0.0.1:" + mPort + "/", text(R.id.textviewHostName));
		assertFalse(mActivity.findViewById(R.id.ButtonStore).isEnabled());
	}

	@Test
	public void logsInWithTheSettingsAndRefusesAWrongPassword() throws Exception {
		assertFalse(mClient.login("tester", "wrong"));
		// 530 is the FTP reply for a refused login.
		assertEquals(530, mClient.getReplyCode());
		login();
		// The shared folder appears to the client as /.
		assertEquals("/", mClient.printWorkingDirectory());
	}

	@Test
	public void listsTheSharedFolderAndASubfolder() throws Exception {
		login();
		FTPFile[] root = mClient.listFiles("/");
		// Sorted by name so the checks do not depend on the server's listing order: a.txt with 5
		// bytes, then sub.
		Arrays.sort(root, (a, b) -> a.getName().compareTo(b.getName()));
		assertEquals(2, root.length);
		assertEquals("a.txt", root[0].getName());
		assertEquals(5, root[0].getSize());
		assertTrue(root[1].isDirectory());
		assertTrue(mClient.changeWorkingDirectory("sub"));
		assertEquals("/sub", mClient.printWorkingDirectory());
		assertEquals("b.txt", mClient.listFiles()[0].getName());
	}

	@Test
	public void downloadsAFile() throws Exception {
		login();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(mClient.retrieveFile("/sub/b.txt", out));
		assertArrayEquals("bee".getBytes(), out.toByteArray());
	}

	@Test
	public void activeModeListsAndDownloadsAndAMalformedPortGets501() throws Exception {
		assertTrue(mClient.login("tester", "secret"));
		mClient.setFileType(FTP.BINARY_FILE_TYPE);
		assertEquals(2, mClient.listFiles("/").length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(mClient.retrieveFile("/a.txt", out));
		assertArrayEquals("hello".getBytes(), out.toByteArray());
		assertTrue(mClient.storeFile("/up.txt", new ByteArrayInputStream("up".getBytes())));
		assertArrayEquals("up".getBytes(), Files.readAllBytes(new File(mShared, "up.txt").toPath()));
		// A PORT argument needs six numbers, each up to 255; five numbers ending in 300 get 501,
		// the reply for bad parameters.
		assertEquals(501, mClient.sendCommand("PORT", "127,0,0,1,300"));
	}

	@Test
	public void uploadsAFile() throws Exception {
		login();
		byte[] data = new byte[100000];
		Arrays.fill(data, (byte) 7);
		assertTrue(mClient.storeFile("/sub/up.bin", new ByteArrayInputStream(data)));
		assertArrayEquals(data, Files.readAllBytes(new File(mShared, "sub/up.bin").toPath()));
	}

	@Test
	public void makesAndRemovesAFolder() throws Exception {
		login();
		assertTrue(mClient.makeDirectory("/sub/new"));
		assertTrue(new File(mShared, "sub/new").isDirectory());
		// Removing sub fails while it still holds b.txt and new.
		assertFalse(mClient.removeDirectory("/sub"));
		assertTrue(mClient.removeDirectory("/sub/new"));
		assertFalse(new File(mShared, "sub/new").exists());
	}

	@Test
	public void renamesAndDeletesAFile() throws Exception {
		login();
		assertTrue(mClient.rename("/a.txt", "/sub/c.txt"));
		assertTrue(new File(mShared, "sub/c.txt").isFile());
		assertTrue(mClient.deleteFile("/sub/c.txt"));
		assertFalse(new File(mShared, "sub/c.txt").exists());
	}

	@Test
	public void stopClosesTheListenerAndAnOutOfRangePortDoesNotStart() throws Exception {
		mActivity.findViewById(R.id.ButtonStartStop).performClick();
		// The Stop click asks the system to stop FtpServerService, and destroy then runs the
		// service's own teardown. After that the screen reads Stopped, Store is enabled again and
		// the port refuses connections.
		assertEquals(FtpServerService.class.getName(),
				shadowOf(mActivity).getNextStoppedService().getComponent().getClassName());
		mService.destroy();
		assertEquals("Stopped", text(R.id.textViewStatus));
		assertTrue(mActivity.findViewById(R.id.ButtonStore).isEnabled());
		try {
			new FTPClient().connect("127.0.0.1", mPort);
			throw new AssertionError("connected after stop");
		} catch (IOException expected) {
		}

		// 70000 is above 65535, the highest TCP port, so the click only shows a toast and starts
		// nothing.
		type(R.id.etServerPort, "70000");
		mActivity.findViewById(R.id.ButtonStartStop).performClick();
		assertEquals("Enter a valid port number.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mActivity).getNextStartedService());
		assertFalse(FtpServerConfig.getStatus());
	}

	@Test
	public void storeSavesTheSettingsWhenStopped() throws Exception {
		// Store is used only after stopping; it writes the port and user name into FtpServerConfig
		// without starting the service.
		mActivity.findViewById(R.id.ButtonStartStop).performClick();
		mService.destroy();
		type(R.id.etServerPort, "2121");
		type(R.id.textViewUserName, "other");
		mActivity.findViewById(R.id.ButtonStore).performClick();
		assertEquals(2121, FtpServerConfig.getPort());
		assertEquals("other", FtpServerConfig.getUserName());
		assertNull(shadowOf(mActivity).getNextStartedService());
	}
}
