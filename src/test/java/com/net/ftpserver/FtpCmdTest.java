/*
 * Runs one FTP server session on a loopback socket and drives it with the Apache Commons
 * FTPClient, checking reply codes. FtpServerConfig is pointed at a temporary "root" folder with
 * user "u" and password "p". A file, secret.txt, sits beside that folder, outside the shared tree,
 * so the tests can show that paths never reach it. The tests cover command gating before login,
 * the path jail, and the form of LIST and NLST output.
 */
package com.net.ftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.net.ftpserver.util.FtpServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One session on a loopback socket, rooted at a temporary folder that has a file beside it. */
@RunWith(RobolectricTestRunner.class)
public class FtpCmdTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private ServerSocket mListen;
	private final FTPClient mClient = new FTPClient();

	@Before
	public void setUp() throws Exception {
		File root = mTmp.newFolder("root");
		Files.write(new File(root, "a.txt").toPath(), "hello".getBytes());
		Files.write(mTmp.newFile("secret.txt").toPath(), "secret".getBytes());
		// The preferences must be initialized with the application before the setters below can
		// store the shared folder and the login.
		FtpServerConfig.initPreferences(RuntimeEnvironment.getApplication());
		FtpServerConfig.setChrootDir(root);
		FtpServerConfig.setUserName("u");
		FtpServerConfig.setPassword("p");
		// Port 0 takes any free port. The backlog of 1 is enough, because only one session is
		// accepted.
		mListen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The accept runs on its own thread so that connect on the test thread can be answered by
		// the session's greeting.
		new Thread(() -> {
			try {
				Socket s = mListen.accept();
				// The data socket factory gets the local address the control connection arrived
				// on.
				new SessionThread(s, new NormalDataSocketFactory(s.getLocalAddress())).start();
			} catch (Exception e) {
			}
		}).start();
		mClient.connect("127.0.0.1", mListen.getLocalPort());
	}

	@After
	public void tearDown() throws Exception {
		mClient.disconnect();
		mListen.close();
	}

	@Test
	public void onlyLoginCommandsComeBeforeLoginAndUnknownOnesGet502() throws Exception {
		// Before login, PWD and RETR are refused with 530, while SYST is answered.
		assertEquals(530, mClient.sendCommand("PWD"));
		assertEquals(530, mClient.sendCommand("RETR a.txt"));
		assertEquals(215, mClient.sendCommand("SYST"));
		// An unknown command gets 502, not 530, even before login.
		assertEquals(502, mClient.sendCommand("SITE CHMOD 755 a.txt"));
	}

	@Test
	public void pathsStayInsideTheSharedFolder() throws Exception {
		assertTrue(mClient.login("u", "p"));
		// Passive mode makes the client open the data connections itself.
		mClient.enterLocalPassiveMode();
		// Climbing above the shared folder succeeds but stops at its top, so the working directory
		// stays "/".
		assertTrue(mClient.changeWorkingDirectory("../.."));
		assertEquals("/", mClient.printWorkingDirectory());
		// From "/", "../secret.txt" would reach the file beside the shared folder, so it is
		// refused with 550. The absolute form below fails in the same way.
		assertEquals(550, mClient.sendCommand("SIZE ../secret.txt"));
		assertFalse(mClient.retrieveFile("/../secret.txt", new ByteArrayOutputStream()));
		// "/../a.txt" is clamped back to "/a.txt", which exists, so SIZE answers 213.
		assertEquals(213, mClient.sendCommand("SIZE /../a.txt"));
	}

	@Test
	public void listLinesHaveTheLsForm() throws Exception {
		assertTrue(mClient.login("u", "p"));
		mClient.enterLocalPassiveMode();
		// The root holds only a.txt, so the first entry is that file, even with "-a".
		String line = mClient.listFiles("-a /")[0].getRawListing();
		// The expected form is an ls -l line: permissions, a link count of 1, fixed owner and
		// group, a size of 5, month, day and time, then the name.
		assertTrue(line, line.matches("-rw-r--r-- 1 owner group 5 [A-Z][a-z]{2} \\d\\d \\d\\d:\\d\\d a\\.txt"));
		assertEquals("a.txt", mClient.listNames()[0]);
	}
}
