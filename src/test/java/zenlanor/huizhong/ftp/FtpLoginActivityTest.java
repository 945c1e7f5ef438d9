/*
 * Drives FtpLoginActivity against a LocalFtpServer. A good connect opens FtpBrowserActivity and
 * finishes the login screen, bad input or a failed connection shows a toast and starts nothing,
 * and the server spinner stores, loads and deletes entries. Logging out in tearDown clears the
 * static connected state, which would otherwise carry into the next test.
 */
package zenlanor.huizhong.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.ftp.configs.FtpSettingConfig;
import zenlanor.huizhong.sqlite.sqlite_ftp_client;

@RunWith(RobolectricTestRunner.class)
public class FtpLoginActivityTest {
	private LocalFtpServer mServer;
	private FtpLoginActivity mActivity;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mServer = new LocalFtpServer(new File(Environment.getExternalStorageDirectory(), "shared"));
		mActivity = Robolectric.setupActivity(FtpLoginActivity.class);
	}

	@After
	public void tearDown() {
		FtpClientService.logOut(RuntimeEnvironment.getApplication());
		mServer.stop();
	}

	private void fill(String host, String port, String password) {
		// Fills the four connection fields; the user name is always tester, matching
		// LocalFtpServer.
		type(R.id.etHostName, host);
		type(R.id.etPort, port);
		type(R.id.etUserName, "tester");
		type(R.id.etPassword, password);
	}

	private void type(int id, String text) {
		((TextView) mActivity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
	}

	@Test
	public void connectLogsInAndOpensTheBrowser() {
		assertEquals("127.0.0.1", text(R.id.etHostName));
		fill("ftp://127.0.0.1", "" + mServer.port, "secret");
		click(R.id.ButtonConnect);
		Intent next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(FtpBrowserActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(mActivity.isFinishing());
		assertTrue(FtpSettingConfig.getFtpConfig().getFtpConnected());
	}

	@Test
	public void connectFailuresShowTheirMessages() throws Exception {
		// A host made only of a space counts as missing.
		fill(" ", "" + mServer.port, "secret");
		click(R.id.ButtonConnect);
		assertEquals("Enter the host name.", ShadowToast.getTextOfLatestToast());

		fill("127.0.0.1", "", "secret");
		click(R.id.ButtonConnect);
		assertEquals(mActivity.getString(R.string.server_port_error), ShadowToast.getTextOfLatestToast());

		// A port that is no number is refused on Connect and on Store alike.
		fill("127.0.0.1", "21a", "secret");
		// Cleared first because the empty-port case just left the same text, which would let the
		// assertion pass without a toast from this click.
		ShadowToast.reset();
		click(R.id.ButtonConnect);
		assertEquals(mActivity.getString(R.string.server_port_error), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(R.id.ButtonStore);
		assertEquals(mActivity.getString(R.string.server_port_error), ShadowToast.getTextOfLatestToast());

		fill("127.0.0.1", "" + mServer.port, "wrong");
		click(R.id.ButtonConnect);
		assertEquals("Could not connect to the FTP server.", ShadowToast.getTextOfLatestToast());

		int closed;
		// Opens and closes a socket on a free port, so nothing listens there and the connect is
		// refused. The refusal shows the same message as a wrong password.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		ShadowToast.reset();
		fill("127.0.0.1", "" + closed, "secret");
		click(R.id.ButtonConnect);
		assertEquals("Could not connect to the FTP server.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		assertFalse(FtpSettingConfig.getFtpConfig().getFtpConnected());
	}

	@Test
	public void storeSelectAndDeleteASavedServer() {
		Spinner servers = (Spinner) mActivity.findViewById(R.id.spSelectServer);
		// Count before storing. After the delete, the spinner and the stored table both hold this
		// many rows again, so the spinner shows one row per stored server.
		int saved = servers.getCount();
		fill("127.0.0.2", "2121", "pw");
		type(R.id.etAlias, "mine");
		click(R.id.ButtonStore);
		assertEquals(saved + 1, servers.getCount());

		servers.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("127.0.0.1", text(R.id.etHostName));
		assertEquals("Clear", text(R.id.ButtonDelete));
		servers.setSelection(saved);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("127.0.0.2", text(R.id.etHostName));
		assertEquals("2121", text(R.id.etPort));
		assertEquals("Delete", text(R.id.ButtonDelete));

		click(R.id.ButtonDelete);
		assertEquals(saved, servers.getCount());
		assertEquals(saved, new sqlite_ftp_client().getCount());
	}
}
