/*
 * Robolectric tests for the help, about, partner, share and logo screens. Each test builds a
 * screen, then clicks a row, menu item or button. It then reads what the shadows recorded: the
 * next started activity intent, the latest alert dialog, the toasts shown or the last SMS sent.
 * One test turns on activity checking, so that store links with nothing to handle them must show a
 * message rather than start anything.
 */
package zenlanor.huizhong.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zenlanor.huizhong.FileBrowser.Device;
import zenlanor.huizhong.FileBrowser.R;

@RunWith(RobolectricTestRunner.class)
public class OthersTest {
	@Test
	public void helpAboutRowsOpenTheirScreensAndPages() throws Exception {
		Device.mount();
		HelpAbout screen = Robolectric.buildActivity(HelpAbout.class).setup().get();
		// rows and opened are parallel arrays: clicking rows[i] is expected to start the activity
		// described by opened[i].
		int[] rows = {R.id.rowHelp, R.id.rowAbout, R.id.rowPartner, R.id.rowShare, R.id.rowMoreProduct, R.id.rowRate};
		String[] opened = {Help.class.getName(), About.class.getName(), Partner.class.getName(),
				"vnd.android-dir/mms-sms", "market://search?q=pub:sample_publisher",
				"market://details?id=zenlanor.huizhong.FileBrowser"};
		for (int i = 0; i < rows.length; i++) {
			screen.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(screen).getNextStartedActivity();
			// Intents naming a class are compared by class name. The share intent has no component
			// and is told apart by its MIME type, and the two store intents by their data URI.
			String what = intent.getComponent() != null ? intent.getComponent().getClassName()
					: intent.getType() != null ? intent.getType() : intent.getDataString();
			assertEquals(opened[i], what);
		}
		// The version row shows a dialog rather than starting a screen, so only the dialog's title
		// is checked.
		screen.findViewById(R.id.rowHistoryVersion).performClick();
		assertEquals(screen.getString(R.string.menu_version_record),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void helpAboutAndPartnerScreensShowTheirContent() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals(about.getString(R.string.app_name),
				((TextView) about.findViewById(R.id.about_filename)).getText().toString());
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		shadowOf(help).clickMenuItem(Help.MENU_HELP);
		assertEquals("http://blog.example/help-page", shadowOf(help).getNextStartedActivity().getDataString());
		Partner partner = Robolectric.buildActivity(Partner.class).setup().get();
		partner.findViewById(R.id.partner1).performClick();
		assertEquals("http://www.baidu.com", shadowOf(partner).getNextStartedActivity().getDataString());
	}

	@Test
	public void storeLinksWithoutAStoreSayItIsMissing() {
		// With activity checking on, startActivity throws when nothing resolves the intent, as on
		// a device with no store app. Each of the three screens must catch this and show the
		// market_no_install toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		About about = Robolectric.buildActivity(About.class).setup().get();
		shadowOf(about).clickMenuItem(About.MENU_RATE);
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		shadowOf(help).clickMenuItem(Help.MENU_RATE);
		Partner partner = Robolectric.buildActivity(Partner.class).setup().get();
		partner.findViewById(R.id.partner3).performClick();
		// One toast per screen gives three in all; the latest carries the expected text.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(about.getString(R.string.market_no_install), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void friendShareSendsAnSmsOnceBothFieldsAreFilled() {
		FriendShare share = Robolectric.buildActivity(FriendShare.class).setup().get();
		Button ok = (Button) share.findViewById(R.id.Ok);
		((EditText) share.findViewById(R.id.etCantact)).setText("5550100");
		// OK stays disabled while only the number is filled, and turns on once the message has
		// text too.
		assertFalse(ok.isEnabled());
		((EditText) share.findViewById(R.id.etContent)).setText("Try File Browser");
		assertTrue(ok.isEnabled());
		ok.performClick();
		assertEquals("5550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Try File Browser", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void logoClosesWhenItsAnimationEnds() {
		// The host plays view animations through while the screen starts.
		Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
		assertEquals(0, ((ImageView) logo.findViewById(R.id.ImageViewLogo1)).getImageAlpha());
		assertTrue(logo.isFinishing());
	}
}
