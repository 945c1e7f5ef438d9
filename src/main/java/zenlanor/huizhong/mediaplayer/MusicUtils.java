package zenlanor.huizhong.mediaplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import zenlanor.huizhong.FileBrowser.R;

/**
 * Music helpers shared by the player and the file browser.
 */
public class MusicUtils {

	private static final String TAG = "MusicUtils";

	private static final int[] MUSIC_EXT = {R.string.fmp3, R.string.fwav, R.string.fogg, R.string.faac, R.string.fm4a,
		R.string.fwma, R.string.famr, R.string.fmid, R.string.fmidi, R.string.fflac};

	/** Case-insensitive suffix test against the audio extensions. */
	public static boolean isMusicFile(Context context, String fileName) {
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
			Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) id),
					new String[] {MediaStore.Audio.Genres.NAME}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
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
			if (id < 0) {
				values.put(MediaStore.Audio.Media.DATA, path);
				values.put(MediaStore.Audio.Media.TITLE, new File(path).getName());
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
				resolver.update(uri, values, null, null);
			}
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
			Toast.makeText(context, R.string.ring_success, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.w(TAG, "setRingtone(), " + e);
			Toast.makeText(context, R.string.information_ringtone, Toast.LENGTH_SHORT).show();
		}
	}
}
