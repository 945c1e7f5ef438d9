/*
 * Robolectric tests for music playback. The first binds to MediaPlayerService through its AIDL
 * stub, without starting it, and steps a three-track list across both ends. The second checks
 * which file names MusicUtils counts as music.
 */
package zenlanor.huizhong.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
	@Test
	public void nextAndPrevFollowTheListOrderAndWrap() throws Exception {
		IMediaPlayerService service = IMediaPlayerService.Stub.asInterface(
				Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null));
		// Opening at index 2 selects the last path, so next wraps to index 0, and prev goes from 0
		// back round to 2 and then to 1.
		service.open(new String[] {"/m/1.mp3", "/m/2.mp3", "/m/3.mp3"}, 2);
		assertEquals("/m/3.mp3", service.getPath());
		service.next();
		assertEquals("/m/1.mp3", service.getPath());
		service.prev();
		assertEquals("/m/3.mp3", service.getPath());
		service.prev();
		assertEquals("/m/2.mp3", service.getPath());
	}

	@Test
	public void musicFilesAreKnownBySuffixWhateverItsCase() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(MusicUtils.isMusicFile(context, "Song.MP3"));
		assertTrue(MusicUtils.isMusicFile(context, "live.flac"));
		assertFalse(MusicUtils.isMusicFile(context, "song.mp3.txt"));
		assertFalse(MusicUtils.isMusicFile(context, "mp3"));
	}
}
