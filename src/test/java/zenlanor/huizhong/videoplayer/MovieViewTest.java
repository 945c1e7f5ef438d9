/*
 * Robolectric tests for MovieView, the video screen. setUp makes an empty clip file, opens the
 * screen on it and checks that the VideoView was given its URI. The tests then call the
 * VideoView's prepared, completion and error listeners by hand through ShadowVideoView. They check
 * the progress indicator, the play state, the saved position and whether the screen closes.
 */
package zenlanor.huizhong.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import zenlanor.huizhong.FileBrowser.R;

@RunWith(RobolectricTestRunner.class)
public class MovieViewTest {
	private ActivityController<MovieView> mController;
	private ShadowVideoView mVideo;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
		file.getParentFile().mkdirs();
		// An empty file is enough, since the shadow VideoView only records the URI and never
		// decodes it.
		new FileOutputStream(file).close();
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/mp4");
		mController = Robolectric.buildActivity(MovieView.class, intent).setup();
		mController.windowFocusChanged(true);
		mVideo = shadowOf((VideoView) mController.get().findViewById(R.id.surface_view));
		assertEquals(Uri.fromFile(file).toString(), mVideo.getVideoURIString());
	}

	@Test
	public void playsAndKeepsThePlaceAcrossPauseAndResume() {
		View progress = mController.get().findViewById(R.id.progress_indicator);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The listeners are called by hand with a null player. The prepared listener is expected
		// to hide the indicator and start playback.
		mVideo.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(ShadowVideoView.START, mVideo.getCurrentVideoState());

		VideoView view = (VideoView) mController.get().findViewById(R.id.surface_view);
		view.seekTo(5000);
		// Pausing suspends the player. The seek to 0 below shows that resume restores the 5000 ms
		// place saved at pause, not the player's own position.
		mController.pause();
		assertEquals(ShadowVideoView.SUSPEND, mVideo.getCurrentVideoState());
		view.seekTo(0); // the suspended player forgets its place
		mController.resume();
		assertEquals(5000, view.getCurrentPosition());
		assertEquals(ShadowVideoView.START, mVideo.getCurrentVideoState());
	}

	@Test
	public void completionClosesIt() {
		mVideo.getOnCompletionListener().onCompletion(null);
		assertTrue(mController.get().isFinishing());
	}

	@Test
	public void unplayableVideoShowsTheErrorAndItsButtonCloses() {
		mVideo.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mController.get().getString(R.string.video_no_play), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers a button click to its listener through a main-looper message, so
		// the looper must run before the finish is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mController.get().isFinishing());
	}
}
