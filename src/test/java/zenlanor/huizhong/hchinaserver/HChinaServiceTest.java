package zenlanor.huizhong.hchinaserver;

import static org.junit.Assert.assertEquals;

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
	public void oneRunningServiceLogsTheHeaderOfEachClientInTurn() throws Exception {
		// The pom sets the host property; never connect anywhere else.
		assertEquals("127.0.0.1", HChinaSocketUtils.Defs.SERVER_HOST);
		ServiceController<HChinaService> service = Robolectric.buildService(HChinaService.class).create();
		HChinaClient alice = new HChinaClient("alice", "pw-one");
		waitForLines(1);
		alice.stop();
		HChinaClient bob = new HChinaClient("bob", "another password");
		List<String> lines = waitForLines(2);
		bob.stop();
		service.destroy();
		assertEquals(List.of("msg: 4660 12 1 0", "msg: 4660 20 1 0"), lines);
	}
}
