package zenlanor.huizhong.hchinaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HChinaServiceTest {
	@Test
	public void serverLogsTheLineTheClientSends() throws Exception {
		// The pom sets the host property; never connect anywhere else.
		assertEquals("127.0.0.1", HChinaSocketUtils.Defs.SERVER_HOST);
		ServiceController<HChinaService> service = Robolectric.buildService(HChinaService.class).create();
		HChinaClient client = new HChinaClient("user", "secret");
		String line = null;
		for (int i = 0; i < 50 && line == null; i++) {
			Thread.sleep(100);
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HChinaServerClientSocket")) {
				if (item.msg.startsWith("msg: "))
					line = item.msg;
			}
		}
		client.stop();
		service.destroy();
		assertTrue(line, line.startsWith("msg: zenlanor.huizhong.hchinaserver.StructHead@"));
	}
}
