/*
 * Runs MediaPlayerActivity against a MediaPlayerService bound through Robolectric, with
 * ShadowMediaPlayer doing the playback and a media store provider answering track lookups. setUp
 * writes two 30-second tracks and a lyric file for a.mp3, registers the provider under the media
 * authority, creates the service and hands its binder to bindService; tearDown destroys it. Each
 * test opens the activity on a file URI and then drives buttons, the seek bar, menu items and
 * settings. It reads the outcome from the service's AIDL interface, the views and toasts, idling
 * the main looper after opening and after each click.
 */
package zenlanor.huizhong.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import zenlanor.huizhong.FileBrowser.FileAttribute;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.others.About;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
	/** The device's media store: it knows the two tracks (ids 1 and 2). */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Track paths in id order: the path at index i has _id i + 1. setUp sets them before the
		 * provider is registered.
		 */
		static String[] sPaths;
		/**
		 * Every cursor that query returns, kept so a test can check that each was closed; setUp
		 * clears the list.
		 */
		static List<Cursor> sCursors = new ArrayList<Cursor>();

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }

		/**
		 * A row is kept when the first selection argument equals its path or, with no arguments,
		 * when the URI's trailing id equals its 1-based index. Its album id is -1 and its title is
		 * "Song " plus the id.
		 */
		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "album_id", "title", "_data"});
			for (int i = 0; i < sPaths.length; i++) {
				if (args != null ? sPaths[i].equals(args[0]) : ContentUris.parseId(uri) == i + 1) {
					cursor.addRow(new Object[] {i + 1, -1, "Song " + (i + 1), sPaths[i]});
				}
			}
			sCursors.add(cursor);
			return cursor;
		}
	}

	private final Application mApp = RuntimeEnvironment.getApplication();
	private File mA, mB;
	private ServiceController<MediaPlayerService> mServiceController;
	private IMediaPlayerService mService;
	private ActivityController<MediaPlayerActivity> mController;
	private MediaPlayerActivity mActivity;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "music");
		mA = track(dir, "a.mp3");
		mB = track(dir, "b.mp3");
		// Lyrics for a.mp3 with lines at 0, 12.5 and 20 s.
		write(new File(dir, "a.lrc"), "[00:00.00]First\n[00:12.50]Second\n[00:20.00]Third\n");
		MediaStoreProvider.sPaths = new String[] {mA.getPath(), mB.getPath()};
		MediaStoreProvider.sCursors.clear();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// The service is created once and its binder given to the app, so the activity's
		// bindService connects to this instance and mService sees the same state.
		mServiceController = Robolectric.buildService(MediaPlayerService.class).create();
		IBinder binder = mServiceController.get().onBind(null);
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, MediaPlayerService.class), binder);
		mService = IMediaPlayerService.Stub.asInterface(binder);
	}

	@After
	public void tearDown() {
		// Each test creates its own service in setUp, so this destroys it afterwards.
		mServiceController.destroy();
	}

	private static File track(File dir, String name) throws Exception {
		File file = new File(dir, name);
		write(file, "audio");
		// MediaInfo(30000, 0) makes the shadow treat this path as 30 s long and prepare it without
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
		return file;
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	private void open(File file) {
		// setup runs create, start and resume, and the idle after it lets work posted to the main
		// looper run.
		mController = Robolectric.buildActivity(MediaPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
		mActivity = mController.get();
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		idle();
	}

	@Test
	public void openingATrackPlaysItsFolderFromThatTrack() throws Exception {
		// Opening b.mp3 plays it with the whole folder as the list: two entries, the provider's
		// title Song 2, and 30000 ms shown as 0:30. Every cursor the provider handed out must be
		// closed by then.
		open(mB);
		assertTrue(mService.isPlaying());
		assertEquals(mB.getPath(), mService.getPath());
		assertEquals(2, mService.getListLength());
		assertEquals("Song 2", mActivity.getTitle());
		assertEquals("0:30", ((TextView) mActivity.findViewById(R.id.totaltime)).getText().toString());
		for (Cursor cursor : MediaStoreProvider.sCursors) {
			assertTrue("media store cursor left open", cursor.isClosed());
		}
	}

	@Test
	public void buttonsPauseResumeStopAndStepThroughTheList() throws Exception {
		open(mA);
		// Pause toggles, and a paused player is neither playing nor stopped. Stop then rewinds to
		// 0, and next starts b.mp3 playing.
		click(R.id.pause);
		assertFalse(mService.isPlaying());
		assertFalse(mService.isStop());
		click(R.id.pause);
		assertTrue(mService.isPlaying());
		click(R.id.stop);
		assertTrue(mService.isStop());
		assertEquals(0, mService.position());
		click(R.id.next);
		assertEquals(mB.getPath(), mService.getPath());
		assertTrue(mService.isPlaying());
		click(R.id.prev);
		assertEquals(mA.getPath(), mService.getPath());
	}

	@Test
	public void draggingTheBarSeeks() throws Exception {
		open(mA);
		// Let a second of looper time pass before dragging.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SeekBar bar = (SeekBar) mActivity.findViewById(android.R.id.progress);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		// Progress 500 must seek to 15000 ms, half the 30000 ms track, within 100 ms.
		bar.setProgress(500);
		listener.onStopTrackingTouch(bar);
		idle();
		assertEquals(15000, mService.position(), 100);
	}

	@Test
	public void theNextTrackStartsAtTheEndOfOne() throws Exception {
		open(mA);
		// 31 s of looper time passes the 30 s end of a.mp3: playback moves on to b.mp3, and the
		// activity stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(mB.getPath(), mService.getPath());
		assertTrue(mService.isPlaying());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void theLyricLineFollowsThePosition() throws Exception {
		open(mA);
		// Seeks go straight to the service; awaitLyric waits for the shown line to follow.
		mService.seek(13000);
		assertEquals("Second", awaitLyric("Second"));
		// 12.3 s is before the 12.50 s tag
		mService.seek(12300);
		assertEquals("First", awaitLyric("First"));
		// 25 s is inside the last line, which starts at 20 s
		mService.seek(25000);
		assertEquals("Third", awaitLyric("Third"));
	}

	@Test
	public void aLineWithSeveralTimesKeepsTheLyricsGoingToTheLastLine() throws Exception {
		// Two times share Chorus, and the 0.30 s Verse comes after the 0.40 s tag in the file, yet
		// the shown line must still reach End at 0.50 s.
		write(new File(mA.getParent(), "a.lrc"), "[00:00.00]First\n[00:00.20][00:00.40]Chorus\n[00:00.30]Verse\n[00:00.50]End");
		open(mA);
		assertEquals("End", awaitLyric("End"));
	}

	private String awaitLyric(String line) throws Exception {
		TextView view = (TextView) mActivity.findViewById(R.id.trackname);
		// Polls up to 500 times, sleeping 20 ms and idling the main looper each time, about 10 s
		// in all. It returns the last text seen, so a timeout fails with that text in the message.
		for (int i = 0; i < 500 && !line.equals(view.getText().toString()); i++) {
			Thread.sleep(20);
			idle();
		}
		return view.getText().toString();
	}

	@Test
	public void menuSetsTheTrackAsRingtone() {
		open(mA);
		// The track's provider id 1 becomes the ringtone URI, and the success string is toasted.
		shadowOf(mActivity).clickMenuItem(MediaPlayerActivity.MENU_RINGTONE);
		assertEquals("content://media/external/audio/media/1",
				Settings.System.getString(mApp.getContentResolver(), Settings.System.RINGTONE));
		assertEquals(mActivity.getString(R.string.ring_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuDetailsAndAboutOpenTheirScreens() {
		open(mA);
		// Details passes the file name and the folder separately, and About gets the music icon as
		// its logo.
		shadowOf(mActivity).clickMenuItem(MediaPlayerActivity.MENU_DETAILS);
		Intent details = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(FileAttribute.class.getName(), details.getComponent().getClassName());
		assertEquals("a.mp3", details.getStringExtra("FileName"));
		assertEquals(mA.getParent(), details.getStringExtra("FilePath"));
		shadowOf(mActivity).clickMenuItem(MediaPlayerActivity.MENU_ABOUT);
		Intent about = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		assertEquals(R.drawable.icon_music, about.getIntExtra(About.ABOUT_LOGO, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void colourSettingsAreSeenAfterReturn() {
		// Load the colour list that FileResource.getColor reads before the activity opens.
		FileResource.initResource(mApp);
		open(mA);
		shadowOf(mActivity).clickMenuItem(MediaPlayerActivity.MENU_SETTING);
		Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		// Build the settings screen from the started intent, change font and background through
		// their listeners, then return RESULT_OK.
		PreferenceActivity prefer = Robolectric.buildActivity(MediaSettingPrefer.class, intent).setup().get();
		pick(prefer.findPreference("zenlanor.huizhong.KEY_FONT_COLOR"), "2");
		pick(prefer.findPreference("zenlanor.huizhong.KEY_BACKGROUND_COLOR"), "3");
		shadowOf(mActivity).receiveResult(intent, Activity.RESULT_OK, null);

		// The track name takes font colour 2, and the bottom-left pixel of the drawn surface takes
		// background colour 3.
		assertEquals(FileResource.getColor(2, true), ((TextView) mActivity.findViewById(R.id.trackname)).getCurrentTextColor());
		View surface = mActivity.findViewById(R.id.surface);
		Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
		surface.draw(new Canvas(bitmap));
		assertEquals(FileResource.getColor(3, false), bitmap.getPixel(0, surface.getHeight() - 1));
	}

	private static void pick(Preference preference, String value) {
		// Calls the change listener directly, as choosing the value would.
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	@Test
	public void exitAfterStopStopsTheService() {
		open(mA);
		// Stop first, then Exit: the activity finishes, and once it is paused and stopped the
		// service is stopped too.
		click(R.id.stop);
		shadowOf(mActivity).clickMenuItem(MediaPlayerActivity.MENU_EXIT);
		assertTrue(mActivity.isFinishing());
		mController.pause().stop();
		assertEquals(MediaPlayerService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aFolderWithoutMusicShowsTheEmptyPlaylistMessage() throws Exception {
		// A folder holding only a .rec file gives an empty list and the empty-playlist toast
		// formatted with 0.
		File other = new File(Environment.getExternalStorageDirectory(), "notes/voice.rec");
		write(other, "x");
		open(other);
		assertEquals(mActivity.getString(R.string.emptyplaylist, 0), ShadowToast.getTextOfLatestToast());
		assertEquals(0, mService.getListLength());
	}
}
