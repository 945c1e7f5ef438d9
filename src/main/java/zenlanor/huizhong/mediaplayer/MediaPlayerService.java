package zenlanor.huizhong.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Plays the list the player screen opens in the background, tells the screen of every change by
 * broadcast and drives the lyrics thread.
 */
public class MediaPlayerService extends Service implements MusicUtils.MediaDef {
	private static final String TAG = "MediaPlayerService";
	
	private MediaPlayer mPlayer = null;
	private lyricsTrackThead mLyricsThread = null;
	private String[] mPlayList = new String[0];
	private int mPlayPos = -1;
	private String mFileToPlay = null;
	private boolean mIsPrepared = false;
	private boolean mPlayWhenPrepared = false;
	// Stopped (or never started), as opposed to paused.
	private boolean mIsStop = true;
	private long mAudioId = -1;
	private long mAlbumId = -1;
	private String mTrackName = null;
	
	static class ServiceStub extends IMediaPlayerService.Stub {
		/**
		 * The stub holds the service weakly, so a client's binder does not keep it alive.
		 */
		WeakReference<MediaPlayerService> mService;
		
		ServiceStub(MediaPlayerService service) {
			mService = new WeakReference<MediaPlayerService>(service);
		}
		
		public void openFileAsync(String path) {
			mService.get().openFileAsync(path);
		}
		
		public void open(String[] list, int position) {
			mService.get().open(list, position);
		}
		
		public int getListLength() {
			return mService.get().mPlayList.length;
		}
		
		public boolean isPlaying() {
			return mService.get().isPlaying();
		}
		
		public boolean isStop() {
			return mService.get().mIsStop;
		}
		
		public void stop() {
			mService.get().stop();
		}
		
		public void pause() {
			mService.get().pause();
		}
		
		public void play() {
			mService.get().play();
		}
		
		public void prev() {
			mService.get().prev();
		}
		
		public void next() {
			mService.get().next();
		}
		
		public long duration() {
			return mService.get().duration();
		}
		
		public long position() {
			return mService.get().position();
		}
		
		public long seek(long pos) {
			return mService.get().seek(pos);
		}
		
		public String getTrackName() {
			return mService.get().mTrackName;
		}
		
		public long getAudioId() {
			return mService.get().mAudioId;
		}
		
		public long getAlbumId() {
			return mService.get().mAlbumId;
		}
		
		public String getPath() {
			return mService.get().mFileToPlay;
		}
	}
	
	private final IBinder mBinder = new ServiceStub(this);
	
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mIsPrepared = true;
			// This handles a play asked for while openFileAsync was still preparing.
			if (mPlayWhenPrepared) {
				play();
			}
			// duration and position are known only now
			notifyChange(META_CHANGED);
		}
	};
	
	/**
	 * A list of more than one track goes on with the next one, wrapping to the first.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			notifyChange(PLAYBACK_COMPLETE);
			// A single track stops instead of looping.
			if (mPlayList.length > 1) {
				next();
			} else {
				mIsStop = true;
				// The player is no longer playing, so the lyrics thread is suspended.
				syncLyrics(0);
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("FileBrowser", "MediaPlayerService::onCreate()");
		mPlayer = new MediaPlayer();
		// The partial wake lock keeps the CPU running during playback and needs the WAKE_LOCK
		// permission.
		mPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		mPlayer.setOnPreparedListener(mPreparedListener);
		mPlayer.setOnCompletionListener(mCompletionListener);
		// The thread never ends; it waits while there is nothing to show.
		mLyricsThread = new lyricsTrackThead(this);
		mLyricsThread.setDaemon(true);
		mLyricsThread.start();
	}
	
	@Override
	public void onDestroy() {
		Log.i("FileBrowser", "MediaPlayerService::onDestroy()");
		// The lyrics thread is suspended before the player it reads from is released.
		mLyricsThread.setSuspend(true);
		mPlayer.release();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	private void notifyChange(String what) {
		sendBroadcast(new Intent(what));
	}
	
	/**
	 * The lyrics run only while playing a track the media store knows (the thread finds the .lrc
	 * through it), from the given position.
	 */
	private void syncLyrics(long pos) {
		// The position and duration let the thread line the lyrics up with the audio.
		mLyricsThread.setSuspend(!isPlaying() || mAudioId < 0, pos, duration());
	}
	
	private void open(String[] list, int position) {
		mPlayList = list;
		// A position past the end opens the last track. The list must not be empty.
		mPlayPos = Math.min(position, list.length - 1);
		openCurrent();
	}
	
	private void openCurrent() {
		mFileToPlay = mPlayList[mPlayPos];
		// A used player must be reset before it takes a new data source.
		mPlayer.reset();
		mIsPrepared = false;
		mPlayWhenPrepared = false;
		try {
			mPlayer.setDataSource(mFileToPlay);
			// prepare blocks the caller. If it fails, mIsPrepared stays false, so play only marks
			// the track to play once ready.
			mPlayer.prepare();
			mIsPrepared = true;
		} catch (Exception e) {
			Log.w(TAG, "openCurrent(), " + mFileToPlay + ", " + e);
		}
		// The name and broadcast go out even when the open failed.
		updateTrackInfo();
		notifyChange(META_CHANGED);
	}
	
	/**
	 * Opens a URI (content, http) as a list of one; it is prepared in the background and a play
	 * asked for meanwhile starts when it is ready.
	 */
	private void openFileAsync(String path) {
		mPlayList = new String[] {path};
		mPlayPos = 0;
		mFileToPlay = path;
		mPlayer.reset();
		mIsPrepared = false;
		mPlayWhenPrepared = false;
		try {
			mPlayer.setDataSource(this, Uri.parse(path));
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "openFileAsync(), " + path + ", " + e);
		}
		updateTrackInfo();
		notifyChange(META_CHANGED);
	}
	
	/**
	 * Title, audio and album id from the media store row of the file; without a row the title is
	 * the file name and the ids are -1.
	 */
	private void updateTrackInfo() {
		mAudioId = -1;
		mAlbumId = -1;
		// For a URI this is the last path segment.
		mTrackName = new File(mFileToPlay).getName();
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE},
				MediaStore.Audio.Media.DATA + "=?", new String[] {mFileToPlay}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mAudioId = cursor.getLong(0);
				mAlbumId = cursor.getLong(1);
				mTrackName = cursor.getString(2);
			}
			cursor.close();
		}
		// The track id is set before syncLyrics so the thread looks up the new track's lyrics.
		mLyricsThread.setTrackId(mAudioId);
		syncLyrics(0);
	}
	
	private boolean isPlaying() {
		// The player is asked only once it is prepared.
		return mIsPrepared && mPlayer.isPlaying();
	}
	
	private void play() {
		if (!mIsPrepared) {
			mPlayWhenPrepared = true;
			return;
		}
		mPlayer.start();
		mIsStop = false;
		// This runs after start, so isPlaying is true and the lyrics resume from here.
		syncLyrics(position());
		notifyChange(PLAYSTATE_CHANGED);
	}
	
	private void pause() {
		if (isPlaying()) {
			mPlayer.pause();
			syncLyrics(position());
			notifyChange(PLAYSTATE_CHANGED);
		}
	}
	
	/**
	 * Stops at the start of the track; it stays prepared, so play starts it again from there.
	 */
	private void stop() {
		mPlayWhenPrepared = false;
		if (mIsPrepared) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			mPlayer.seekTo(0);
		}
		mIsStop = true;
		syncLyrics(0);
		notifyChange(PLAYSTATE_CHANGED);
	}
	
	private void prev() {
		if (mPlayList.length > 0) {
			// Adding the length keeps the sum positive, so position 0 wraps to the last track.
			mPlayPos = (mPlayPos + mPlayList.length - 1) % mPlayList.length;
			openCurrent();
			play();
		}
	}
	
	private void next() {
		if (mPlayList.length > 0) {
			mPlayPos = (mPlayPos + 1) % mPlayList.length;
			openCurrent();
			play();
		}
	}
	
	private long duration() {
		// Both are -1 until the player is prepared.
		return mIsPrepared ? mPlayer.getDuration() : -1;
	}
	
	private long position() {
		return mIsPrepared ? mPlayer.getCurrentPosition() : -1;
	}
	
	private long seek(long pos) {
		if (!mIsPrepared) {
			return -1;
		}
		// Positions are in milliseconds.
		mPlayer.seekTo((int) pos);
		syncLyrics(pos);
		notifyChange(REFRESH_UI);
		return pos;
	}
}
