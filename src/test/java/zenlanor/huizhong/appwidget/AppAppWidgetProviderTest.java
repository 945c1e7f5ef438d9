/*
 * Checks that each button of the app widget starts the right screen or intent. It builds the
 * widget through the shadow AppWidgetManager, clicks a button in the inflated views, and reads the
 * next activity the application was asked to start. The FTP client button depends on the static
 * connected flag in FtpSettingConfig, so the test sets that flag before each build and clears it
 * again at the end.
 */
package zenlanor.huizhong.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import zenlanor.huizhong.CalendarExpress.CalendarExpress;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.bookreader.BookHistoryActivity;
import zenlanor.huizhong.ftp.FtpBrowserActivity;
import zenlanor.huizhong.ftp.FtpLoginActivity;
import zenlanor.huizhong.ftp.FtpServerActivity;
import zenlanor.huizhong.ftp.configs.FtpSettingConfig;

@RunWith(RobolectricTestRunner.class)
public class AppAppWidgetProviderTest {
	/**
	 * The shadow application queues each activity start, and getNextStartedActivity hands them
	 * back one by one.
	 */
	private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());

	/**
	 * Returns the intent that this button's click started, or null if the click started nothing.
	 */
	private Intent click(View widget, int id) {
		widget.findViewById(id).performClick();
		return mApp.getNextStartedActivity();
	}

	private String target(View widget, int id) {
		return click(widget, id).getComponent().getClassName();
	}

	@Test
	public void eachButtonStartsItsTarget() {
		// Logged out: the state is static and other tests may have left it set.
		FtpSettingConfig.initPreferences(RuntimeEnvironment.getApplication());
		// The flag is read when the widget's views are built, so it must be set before
		// createWidget.
		FtpSettingConfig.getFtpConfig().setFtpConnected(false);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// createWidget adds a widget of this provider with the app_appwidget layout, and
		// getViewFor returns the views it shows.
		View widget = widgets.getViewFor(widgets.createWidget(AppAppWidgetProvider.class, R.layout.app_appwidget));

		assertEquals(BookHistoryActivity.class.getName(), target(widget, R.id.id_app_ebook));
		// The media button starts no class of this app; it carries the external images URI and a
		// "slideshow" extra set to true.
		Intent media = click(widget, R.id.id_app_media);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.getData());
		assertEquals(true, media.getBooleanExtra("slideshow", false));
		assertEquals(FtpServerActivity.class.getName(), target(widget, R.id.id_app_ftpserver));
		assertEquals(FtpLoginActivity.class.getName(), target(widget, R.id.id_app_ftpclient));
		// The backup app is not installed, so its button opens the market page.
		assertEquals("market://details?id=com.hchina.backup", click(widget, R.id.id_app_backup).getDataString());
		assertEquals(CalendarExpress.class.getName(), target(widget, R.id.id_app_calendar));

		// Once logged in, a redrawn widget opens the FTP browser.
		FtpSettingConfig.getFtpConfig().setFtpConnected(true);
		// The first widget's views were built while logged out, so a new widget is needed before
		// the login can change the FTP target.
		widget = widgets.getViewFor(widgets.createWidget(AppAppWidgetProvider.class, R.layout.app_appwidget));
		assertEquals(FtpBrowserActivity.class.getName(), target(widget, R.id.id_app_ftpclient));
		// Puts the static flag back so later tests start logged out.
		FtpSettingConfig.getFtpConfig().setFtpConnected(false);
	}
}
