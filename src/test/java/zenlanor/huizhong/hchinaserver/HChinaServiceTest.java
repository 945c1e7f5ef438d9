/*
 * Runs HChinaService under Robolectric with real HChinaClient objects on loopback, and reads what
 * the server received from ShadowLog entries under its client-socket tag. It checks that each
 * client's header and credentials are logged in turn, that creating and destroying the service
 * does not throw while one of its ports is held, and that a started client connects again after
 * its connection closes.
 */
package zenlanor.huizhong.hchinaserver;

import static org.junit.Assert.assertEquals;
import static zenlanor.huizhong.hchinaserver.HChinaSocketUtils.Defs.SERVER_PORT;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HChinaServiceTest {
	/** The lines the server has logged, once there are as many as expected. */
	private List<String> waitForLines(int count) throws InterruptedException {
		// Rebuilt from the log on each of up to 50 polls, 100 ms apart, keeping only msg: lines;
		// it returns whatever it has if fewer than count ever arrive.
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 50 && lines.size() < count; i++) {
			Thread.sleep(100);
			lines.clear();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HChinaServerClientSocket")) {
				if (item.msg.startsWith("msg: "))
					lines.add(item.msg);
			}
		}
		return lines;
	}

	@Test
	public void oneRunningServiceLogsTheLoginOfEachClientInTurn() throws Exception {
		// The pom sets the host property; never connect anywhere else.
		assertEquals("127.0.0.1", HChinaSocketUtils.Defs.SERVER_HOST);
		ServiceController<HChinaService> service = Robolectric.buildService(HChinaService.class).create();
		HChinaClient alice = new HChinaClient("alice", "pw-one");
		waitForLines(2);
		alice.stop();
		HChinaClient bob = new HChinaClient("bob", "another password");
		List<String> lines = waitForLines(4);
		bob.stop();
		service.destroy();
		// The header's second number is the length of the credentials line: alice pw-one has 12
		// characters and bob another password has 20.
		assertEquals(List.of("msg: 4660 12 1 0", "msg: alice pw-one",
				"msg: 4660 20 1 0", "msg: bob another password"), lines);
	}

	@Test
	public void aServiceThatCouldNotTakeBothPortsStops() throws Exception {
		// Holding SERVER_PORT + 1 on loopback keeps the service from binding it; the test passes
		// if create and destroy return without throwing.
		try (ServerSocket taken = new ServerSocket(SERVER_PORT + 1, 50, InetAddress.getLoopbackAddress())) {
			Robolectric.buildService(HChinaService.class).create().destroy();
		}
	}

	@Test
	public void aStartedClientConnectsOnceTheServerListensAndAgainAfterItCloses() throws Exception {
		HChinaClient carol = new HChinaClient("carol", "pw");
		carol.sendMsg("nobody listens yet");
		carol.start(null);
		try (ServerSocket server = new ServerSocket(SERVER_PORT, 50, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(10000);
			// Each accept receives the header and credentials first, and carol pw is 8 characters.
			// Closing the peer makes the client connect again, hence two rounds. The 10 s timeout
			// bounds each accept.
			for (int i = 0; i < 2; i++) {
				try (Socket peer = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
					assertEquals("4660 8 1 0", in.readLine());
					assertEquals("carol pw", in.readLine());
				}
			}
		} finally {
			carol.stop();
		}
	}
}
