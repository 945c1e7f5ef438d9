/*
 * Static helpers around the media store. isMusicFile tests a name's suffix against extension
 * strings from resources; getGenres and setRingtone find the file's audio row by its path through
 * getAudioId; getCachedArtwork loads album art by album id and keeps it in a static map. MediaDef
 * holds the broadcast actions and preference names that the player service and screens share.
 */
package zenlanor.huizhong.mediaplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import zenlanor.huizhong.FileBrowser.R;

/**
 * Music helpers shared by the player and the file browser.
 */
public class MusicUtils {

	private static final String TAG = "MusicUtils";

	/** Broadcast actions, preference file and keys of the player. */
	public interface MediaDef {
		public static final String META_CHANGED = "zenlanor.huizhong.mediaplayer.metachanged";
		public static final String PLAYSTATE_CHANGED = "zenlanor.huizhong.mediaplayer.playstatechanged";
		public static final String PLAYBACK_COMPLETE = "zenlanor.huizhong.mediaplayer.playbackcomplete";
		public static final String REFRESH_UI = "zenlanor.huizhong.mediaplayer.refreshui";
		public static final String PREFS_NAME = "zenlanor.huizhong.Media";
		public static final String KEY_FONTCOLOR = "zenlanor.huizhong.KEY_FONT_COLOR";
		public static final String KEY_BKGCOLOR = "zenlanor.huizhong.KEY_BACKGROUND_COLOR";
	}

	private static final Uri ARTWORK_URI = Uri.parse("content://media/external/audio/albumart");
	/**
	 * Nothing removes entries, so loaded art stays for the life of the process.
	 */
	private static final HashMap<Long, Bitmap> sArtCache = new HashMap<Long, Bitmap>();

	/**
	 * Resource ids, read through the Context on each call.
	 */
	private static final int[] MUSIC_EXT = {R.string.fmp3, R.string.fwav, R.string.fogg, R.string.faac, R.string.fm4a,
		R.string.fwma, R.string.famr, R.string.fmid, R.string.fmidi, R.string.fflac};

	/** Case-insensitive suffix test against the audio extensions. */
	public static boolean isMusicFile(Context context, String fileName) {
		// Only the name is lower-cased; the extension strings are compared as stored.
		String name = fileName.toLowerCase();
		for (int ext : MUSIC_EXT) {
			if (name.endsWith(context.getString(ext))) {
				return true;
			}
		}
		return false;
	}

	/** The media store id of the audio file, or -1 when it is not there. */
	private static long getAudioId(Context context, String path) {
		long id = -1;
		// The row must match the path exactly; the first one is taken.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[] {path}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			cursor.close();
		}
		return id;
	}

	/** The genre name the media store has for the file; null when unknown. */
	public static String getGenres(Context context, String path) {
		String genre = null;
		try {
			long id = getAudioId(context, path);
			if (id < 0) {
				return null;
			}
			// This call takes an int, so the id is narrowed.
			Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) id),
					new String[] {MediaStore.Audio.Genres.NAME}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// With several genres, only the first row's name is returned.
					genre = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "getGenres(), " + e);
		}
		return genre;
	}

	/** Makes the file the phone's ringtone, adding it to the media store when it is not there. */
	public static void setRingtone(Context context, String path) {
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
			long id = getAudioId(context, path);
			Uri uri;
			// An unknown file gets a new row with its path and file name as title.
			if (id < 0) {
				values.put(MediaStore.Audio.Media.DATA, path);
				values.put(MediaStore.Audio.Media.TITLE, new File(path).getName());
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				// A known file only has its ringtone flag set.
				uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
				resolver.update(uri, values, null, null);
			}
			// A failure in any step lands in the catch and shows the failure toast instead.
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
			Toast.makeText(context, R.string.ring_success, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.w(TAG, "setRingtone(), " + e);
			Toast.makeText(context, R.string.information_ringtone, Toast.LENGTH_SHORT).show();
		}
	}

	/** The album's art from the media store, kept once loaded; defaultArtwork when there is none. */
	public static Bitmap getCachedArtwork(Context context, long albumId, Bitmap defaultArtwork) {
		// -1, which the service uses for an unknown album, goes straight to the default.
		if (albumId < 0) {
			return defaultArtwork;
		}
		Bitmap bitmap = sArtCache.get(albumId);
		if (bitmap == null) {
			try {
				InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(ARTWORK_URI, albumId));
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.w(TAG, "getCachedArtwork(), " + e);
			}
			// Failures are not cached, so a later call tries again.
			if (bitmap == null) {
				return defaultArtwork;
			}
			// Only decoded art is cached.
			sArtCache.put(albumId, bitmap);
		}
		return bitmap;
	}
}
