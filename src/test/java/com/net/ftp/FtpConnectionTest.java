/*
 * Tests FtpConnection against a LocalFtpServer whose root is a temporary folder holding a
 * subfolder, a five-byte file and a dot-file. Each test gets a fresh server and connection, and
 * tearDown logs out before stopping the server. The tests check how directory listings turn into
 * FtpEntry fields and icons, how home paths are normalized, and when an upload or download counts
 * as finished.
 */
package com.net.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.ftp.LocalFtpServer;

@RunWith(RobolectricTestRunner.class)
public class FtpConnectionTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private LocalFtpServer mServer;
	private FtpConnection mConn;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The expected icon ids in the listing test come from FileResource and FileBrowserConfig,
		// so both are set up with the Robolectric application before any entry is built.
		FileResource.initResource(app);
		FileBrowserConfig.hasPreferences(app);
		mServer = new LocalFtpServer(mTmp.newFolder("root"));
		// These three entries are the whole root, which is why the listing must have exactly three
		// items. The dot-file is among them, so hidden names are listed, not filtered out.
		new File(mServer.root, "sub").mkdir();
		Files.write(new File(mServer.root, "a.txt").toPath(), "hello".getBytes());
		Files.write(new File(mServer.root, ".hidden").toPath(), new byte[0]);
		mConn = new FtpConnection(app, mServer.info("secret"));
	}

	@After
	public void tearDown() throws Exception {
		mConn.logout();
		mServer.stop();
	}

	private FtpEntry find(List<FtpEntry> list, String name) {
		for (FtpEntry e : list) {
			if (e.getName().equals(name)) {
				return e;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void listingsBecomeEntriesWithTheirFieldsAndIcons() throws Exception {
		assertEquals("/", mConn.getHome());
		List<FtpEntry> list = mConn.listDirectory("/");
		// Three means the listing holds sub, a.txt and .hidden, with no "." or ".." rows.
		assertEquals(3, list.size());
		FtpEntry a = find(list, "a.txt");
		assertEquals(1, a.getType());
		assertEquals("/a.txt", a.getPath());
		// Five bytes, the length of "hello".
		assertEquals(5, a.getLength());
		assertEquals("rw-r--r--", a.getPermissionString());
		// Octal 0644 is the permission string read in groups of three: rw- gives 6, and r-- gives
		// 4 twice.
		assertEquals(0644, a.getPermission());
		// The flag is 1 for an ordinary name and 0 for the dot-file, as the check on .hidden below
		// shows.
		assertEquals(1, a.getHidden());
		assertEquals(FileResource.getFileIcon("a.txt"), a.getResId());
		assertTrue(a.getDateTime().matches("\\d{4}/\\d\\d/\\d\\d"));
		FtpEntry sub = find(list, "sub");
		assertEquals(2, sub.getType());
		assertEquals(FileResource.getFolderType(FileBrowserConfig.getFolderType()), sub.getResId());
		assertEquals(0, find(list, ".hidden").getHidden());
		assertEquals(0, mConn.listDirectory("/sub/").size());
		// The connection remembers the last folder it listed, /sub/, so going to its parent lists
		// the root's three entries again.
		assertEquals(3, mConn.parentDirectory().size());
	}

	@Test
	public void homePathHasALeadingAndNoTrailingSlash() {
		// A null path becomes the root. A relative path gains a leading slash, and trailing
		// slashes are dropped, even when doubled.
		assertEquals("/", FtpConnection.normalizePath(null));
		assertEquals("/", FtpConnection.normalizePath("/"));
		assertEquals("/pub/a", FtpConnection.normalizePath("pub/a//"));
	}

	@Test
	public void transfersCompleteWhenTheStreamClosesOrTheNextCommandComes() throws Exception {
		byte[] data = new byte[3000];
		Arrays.fill(data, (byte) 3);
		OutputStream out = mConn.store("/up.bin");
		out.write(data, 0, data.length);
		out.close();
		// Called after close so the upload's exchange is over before the test reads the file from
		// the server's disk.
		mConn.closeTransferSocket();
		assertArrayEquals(data, Files.readAllBytes(new File(mServer.root, "up.bin").toPath()));

		InputStream in = mConn.retrieve("/up.bin");
		byte[] read = new byte[4000];
		int n = 0;
		// Reads until read returns 0 or less. The buffer is larger than the 3000 bytes, so a short
		// or long transfer shows up in n.
		for (int r; (r = in.read(read, n, read.length - n)) > 0; ) {
			n += r;
		}
		in.close();
		assertEquals(data.length, n);
		// A missing remote file gives null, not an exception.
		assertNull(mConn.retrieve("/missing.bin"));

		// The stream is never closed. The listing command that follows must still finish the
		// upload, which is why the listing reports the 10 bytes written.
		mConn.store("/left.bin").write(data, 0, 10);
		assertEquals(10, find(mConn.listDirectory("/"), "left.bin").getLength());
	}
}
