/*
 * Robolectric tests for the settings screen's taskbar and shortcut checkboxes, and for
 * NotificationService. Clicking a preference is expected to start or stop the service, or to send
 * a launcher broadcast. Robolectric only records the start request, so the test then drives the
 * service by hand through its controller. A second path binds straight to the service's AIDL
 * interface and opens and closes the notification.
 */
package zenlanor.huizhong.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import zenlanor.huizhong.FileBrowser.FileBrowser;
import zenlanor.huizhong.configs.SettingPreferences;

/** The status-bar and desktop shortcut checkboxes of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	private static void click(SettingPreferences settings, String key) {
		Preference pref = settings.findPreference(key);
		// Calling performClick with the preference screen toggles the checkbox as a tap would.
		pref.performClick(settings.getPreferenceScreen());
	}

	@Test
	public void taskbarCheckboxPostsAndRemovesTheNotification() throws Exception {
		SettingPreferences settings = Robolectric.setupActivity(SettingPreferences.class);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		click(settings, "zenlanor.huizhong.KEY_TASKBAR");
		Intent start = app.getNextStartedService();
		// The service is built from the same recorded intent, so onStartCommand sees its extras.
		ServiceController<NotificationService> service =
				Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);

		ShadowNotificationManager nm = shadowOf((NotificationManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, nm.size());
		Notification n = nm.getAllNotifications().get(0);
		// Sending the notification's PendingIntent starts the main screen, which is recorded as
		// the next started activity.
		n.contentIntent.send();
		assertEquals(FileBrowser.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

		// The second click unchecks the box and must ask to stop the service. The notification
		// goes away only once the service is destroyed.
		click(settings, "zenlanor.huizhong.KEY_TASKBAR");
		assertEquals(NotificationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(0, nm.size());
	}

	@Test
	public void aBoundClientOpensAndClosesTheNotification() throws Exception {
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		// Binds straight to the service's AIDL interface, using an empty intent.
		INotificationService client = INotificationService.Stub.asInterface(service.get().onBind(new Intent()));
		ShadowNotificationManager nm = shadowOf((NotificationManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		client.openNotification(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(1, nm.size());
		client.closeNotification();
		assertEquals(0, nm.size());
		service.destroy();
	}

	@Test
	public void shortcutCheckboxSendsTheLauncherBroadcast() {
		SettingPreferences settings = Robolectric.setupActivity(SettingPreferences.class);
		click(settings, "zenlanor.huizhong.KEY_SHORTCUT");
		// Checking and then unchecking sends two broadcasts: install at index 0 and uninstall at
		// index 1.
		click(settings, "zenlanor.huizhong.KEY_SHORTCUT");
		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(1).getAction());
		// The shortcut's target intent travels inside the install broadcast as
		// EXTRA_SHORTCUT_INTENT.
		Intent target = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(FileBrowser.class.getName(), target.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, target.getAction());
	}
}
