/*
 * Shows and controls playback of tracks held by a bound player service, reached through the
 * IMediaPlayerService remote interface. onStart binds to the service and registers for its status
 * broadcasts. Once connected, startPlayback hands the launching intent's URI to the service,
 * either as a playlist of the folder's music files or as one opened URI. A Handler loop calls
 * refreshNow, which reads the position, sets the time text and a 0..1000 progress bar, and returns
 * the delay before the next run. The seek bar, buttons and options menu forward commands to the
 * service, and onStop unbinds, stops the service if it reports stopped, and drops the reference.
 */
package zenlanor.huizhong.mediaplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.FileAttribute;
import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;
import java.util.Vector;

public class MediaPlayerActivity extends Activity implements View.OnClickListener, MusicUtils.MediaDef {
	private static final boolean DBG = false;
    public static final int MENU_ABOUT = 6;
    public static final int MENU_DELETE = 2;
    public static final int MENU_DETAILS = 4;
    public static final int MENU_EXIT = 7;
    public static final int MENU_RINGTONE = 3;
    public static final int MENU_SETTING = 5;
    private static final String TAG = "MediaPlayerActivity";
    private MediaPlayerView mView = null;
    private IMediaPlayerService mService = null;
    private Bitmap mDefBitmap = null;
    private TextView mCurtime = null; 
    private TextView mTotaltime = null;
    private TextView mTrackName = null;
    private ProgressBar mProgress = null;
    private ImageView mPrev = null;
    private ImageView mStop = null;
    private ImageView mPause = null;
    private ImageView mNext = null;
    
    /**
     * Position in ms shown instead of the service's position while a seek is pending; -1 means
     * none, so refreshNow asks the service.
     */
    private long mPosOverride = -1;
    /**
     * True while the user drags the seek bar; seekProgress then keeps the override until
     * onStopTrackingTouch clears it.
     */
    private boolean mFromTouch = false;
    /**
     * Track length in ms, set in updateTrackInfo; refreshNow shows no progress while it is zero or
     * less.
     */
    private long mDuration;
    /**
     * Time of the last seek sent, used to limit seeks to one per 300 ms.
     */
    private long mLastSeekEventTime;
    
    /**
     * Handler message codes: REFRESH drives the redraw loop, QUIT shows the bind failure dialog.
     */
    private static final int REFRESH = 1;
    private static final int QUIT = 2;
    private static final int SLIDE = 50;
    
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Only user changes seek; the setProgress calls in refreshNow also land here, with
        // fromuser false.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        	if (fromuser) {
        		seekProgress(progress);
        	}
		}

        public void onStartTrackingTouch(SeekBar bar) {
            // Zeroing the time lets the first drag event seek at once instead of being throttled.
            mLastSeekEventTime = 0;
            mFromTouch = true;
        }
        
        public void onStopTrackingTouch(SeekBar bar) {
            // The final bar value is sent again because drag events inside the 300 ms window were
            // dropped.
            int progress = mProgress.getProgress();
            seekProgress(progress);
            // Clearing the override hands the time display back to the service position.
            mPosOverride = -1;
            mFromTouch = false;
        }
    };
    
    /**
     * Maps a 0..1000 bar value to ms and seeks there; calls within 300 ms of the last seek are
     * dropped. E.g. a 240000 ms track at progress 250 seeks to 60000 ms.
     */
    private void seekProgress(int progress) {
        if (mService != null) {
        	long now = SystemClock.elapsedRealtime();
            if ((now - mLastSeekEventTime) > 300) {
	            mLastSeekEventTime = now;            
	            mPosOverride = mDuration * progress / 1000;
	            try {
	                mService.seek(mPosOverride);
	            } catch (RemoteException ex) {
	            }
	            // trackball event, allow progress updates
	            if (!mFromTouch) {
	                refreshNow();
	                mPosOverride = -1;
	            }
            }
        }
    }
    
    /**
     * Keeps the screen in step with the service broadcasts registered in onStart: a new track
     * reloads the info and restarts the refresh loop after 1 ms, and a play state change swaps the
     * button icon.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if (action.equals("zenlanor.huizhong.mediaplayer.metachanged")) {
        		updateTrackInfo();
        		setPauseButtonImage();
        		queueNextRefresh(1);
        	} else if (action.equals("zenlanor.huizhong.mediaplayer.playstatechanged")) {
        		setPauseButtonImage();
        	} else if (action.equals("zenlanor.huizhong.mediaplayer.refreshui")) {
        		refreshNow();
        	} else if (action.equals("zenlanor.huizhong.mediaplayer.playbackcomplete")) {
        		// When playback completes and the list holds at most one track the screen closes;
        		// with more tracks only the button is updated.
        		int listLength = getListLength();
        		if (listLength <= 1) {
        			finish();
        		} else {
        			setPauseButtonImage();        			
        		}
        	}
        }
    };
    
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
        	// mService must be set before startPlayback, which returns at once while it is null.
        	mService = IMediaPlayerService.Stub.asInterface(obj);        	
            startPlayback();
            
            try {
            	long id = mService.getAudioId();
            	if (id >= 0) {
            	} else if (mService.isPlaying()) {
                    return;
                }
            } catch (RemoteException ex) {
            }
        }
        
        public void onServiceDisconnected(ComponentName classname) {
        }
    };
    
    /**
     * Replaces the track name text with the lyrics.content extra; registered in onCreate and
     * removed in onDestroy, so it also runs while the screen is stopped.
     */
    private BroadcastReceiver mLyricsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if (action.equals("zenlanor.huizhong.lyrics.action")) {
        		String sTitle = intent.getStringExtra("lyrics.content");
        		mTrackName.setText(sTitle);
        	}
        }
    };
    
    /**
     * Runs on the UI thread; REFRESH redraws and requeues itself with the delay refreshNow
     * returns, so the loop runs until onStop removes pending REFRESH messages.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                	long next = refreshNow();
                    queueNextRefresh(next);
                    break;
                case QUIT:
                    new AlertDialog.Builder(MediaPlayerActivity.this)
                            .setTitle(R.string.service_start_error_title)
                            .setMessage(R.string.service_start_error_msg)
                            .setPositiveButton(R.string.service_start_error_button, 
                            		new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        // The dialog cannot be cancelled, so this button is the
                                        // way out and it closes the screen.
                                        finish();
                                    }
                                })
                            .setCancelable(false)
                            .show();
                    break;
                    
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Called before setContentView, since inflating MediaPlayerView reads a setting in its
		// init.
		MediaSettingConfig.initPreferences(this, "zenlanor.huizhong.Media");
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.media_activity);
		mView = (MediaPlayerView) findViewById(R.id.surface);
		mCurtime = (TextView) findViewById(R.id.currenttime);
		mTotaltime = (TextView) findViewById(R.id.totaltime);
		mTrackName = (TextView) findViewById(R.id.trackname);	
		mProgress = (ProgressBar) findViewById(android.R.id.progress);
		mPrev = (ImageView) findViewById(R.id.prev);
		mStop = (ImageView) findViewById(R.id.stop);
		mPause = (ImageView) findViewById(R.id.pause);
		mNext = (ImageView) findViewById(R.id.next);
		mPrev.setOnClickListener(this);
		mStop.setOnClickListener(this);
		mPause.setOnClickListener(this);
		mNext.setOnClickListener(this);
		
		// Font colour is kept as an index, default 1, that FileResource.getColor turns into a
		// colour.
		int index = MediaSettingConfig.getSharedPrefInt("zenlanor.huizhong.KEY_FONT_COLOR", 1);
        int fontcolor = FileResource.getColor(index, true);
		mTrackName.setTextColor(fontcolor);

		// The seek listener attaches only when the layout supplies a SeekBar; a plain ProgressBar
		// only displays.
		if (mProgress instanceof SeekBar) {
            SeekBar seeker = (SeekBar) mProgress;
            seeker.setOnSeekBarChangeListener(mSeekListener);
        }
		
		// The 0..1000 scale is the one seekProgress and refreshNow use to convert to and from ms.
		mProgress.setMax(1000);
		// Default artwork, also passed as the fallback image to getCachedArtwork in
		// updateTrackInfo.
		mDefBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);		
		mView.setBitmap(mDefBitmap);
		
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("zenlanor.huizhong.lyrics.action");
	    registerReceiver(mLyricsReceiver, filter);		
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mLyricsReceiver);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	updateTrackInfo();
        setPauseButtonImage();
    }
 
    @Override
    protected void onStart() {
        super.onStart();
        // If binding fails, QUIT shows an error dialog that finishes the activity.
        if (!MediaBindService.bindToService(this, mServiceConnection)) {
            mHandler.sendEmptyMessage(QUIT);
        }
        IntentFilter f = new IntentFilter();
        f.addAction("zenlanor.huizhong.mediaplayer.playstatechanged");
        f.addAction("zenlanor.huizhong.mediaplayer.metachanged");
        f.addAction("zenlanor.huizhong.mediaplayer.playbackcomplete");
        f.addAction("zenlanor.huizhong.mediaplayer.refreshui");
        registerReceiver(mStatusListener, new IntentFilter(f));
        // Binding completes later through the connection callback, so here mService is still null:
        // these calls change nothing and refreshNow returns 500, making the loop poll every half
        // second.
        updateTrackInfo();
        setPauseButtonImage();
        long next = refreshNow();
        queueNextRefresh(next);        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the refresh loop before the service reference is dropped.
        mHandler.removeMessages(REFRESH);
        unregisterReceiver(mStatusListener);
        MediaBindService.unbindFromService(this);
        
        // The service is stopped only when it reports being stopped; otherwise it is left running
        // after the screen goes away.
        if (mService != null) {
        	try {
				if (mService.isStop()) {
					Intent intent = new Intent(this, MediaPlayerService.class);
					stopService(intent);
				}
			} catch (RemoteException e) {
			}
        }
        mService = null;
    }
    
    public void onClick(View v) {
    	// Buttons do nothing until the service is connected, and RemoteExceptions from commands
    	// are ignored.
    	if (mService != null) {
	    	switch(v.getId()) {
			case R.id.prev:
				try {
					mService.prev();
				} catch (RemoteException e) {
				}
				break;
			case R.id.next:
				try {
					mService.next();
				} catch (RemoteException e) {
				}
				break;
			case R.id.stop:
				try {
					mService.stop();
				} catch (RemoteException e) {
				}
				break;		
			case R.id.pause:
				doPauseResume();
				break;
			default:
				break;
			}
    	}
	}
    
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        
		menu.add(0, MENU_RINGTONE, 0, R.string.menu_ringtone_small).setIcon(R.drawable.ic_menu_set_as_ringtone);
		menu.add(0, MENU_DETAILS, 0, R.string.menu_details).setIcon(android.R.drawable.ic_menu_slideshow);
		menu.add(0, MENU_SETTING, 0, R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_ABOUT, 0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_EXIT, 0, R.string.menu_exit).setIcon(R.drawable.ic_menu_close_cancel);
		
		return true;
	}
    
    public boolean onOptionsItemSelected(MenuItem item) {
		// The super result is returned whichever item was handled.
		boolean bRet = super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case MENU_RINGTONE:
			setRingTone();
			break;
		case MENU_DETAILS:
			openAttributeFile();
			break;			
		case MENU_SETTING:
			Intent intent = new Intent(this, MediaSettingPrefer.class);
			// Request code 1 makes onActivityResult reapply the colours when the settings screen
			// closes.
			startActivityForResult(intent, 1);	
			break;			
		case MENU_ABOUT:
			int logo = R.drawable.icon_music;
			String filename = getString(R.string.music_name);
			FileBrowserUtils.funcAbout(this, logo, filename);
			break;
		case MENU_EXIT:
			finish();
			break;			
		default:
			break;
		}

		return bRet;
    }
    
    /**
     * Rereads the font colour index (default 1) and background index (default 0) after settings;
     * other request codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
 		switch (requestCode) {
 		case 1:
			int index = MediaSettingConfig.getSharedPrefInt("zenlanor.huizhong.KEY_FONT_COLOR", 1);
	        int fontcolor = FileResource.getColor(index, true);
			mTrackName.setTextColor(fontcolor);
			
			index = MediaSettingConfig.getSharedPrefInt("zenlanor.huizhong.KEY_BACKGROUND_COLOR", 0);	        
			mView.setColor(index);
			mView.invalidate();
			break;
 		} 		
 	 }
    
    /**
     * Removing pending REFRESH first keeps at most one queued, so repeated calls do not start
     * extra loops.
     */
    private void queueNextRefresh(long delay) {
        Message msg = mHandler.obtainMessage(REFRESH);
        mHandler.removeMessages(REFRESH);
        mHandler.sendMessageDelayed(msg, delay);
    }
    
    /**
     * Returns the delay in ms until the next refresh: 500 without a service or on a remote
     * failure, otherwise the time to the next whole second.
     */
    private long refreshNow() {
        if (mService == null) {
            return 500;
        }
        try {
            long pos = mPosOverride < 0 ? mService.position() : mPosOverride;
            // E.g. pos 61250 gives 750, so the next refresh lands on the second boundary.
            long remaining = 1000 - (pos % 1000);
            
            if ((pos >= 0) && (mDuration > 0)) {
            	// Adding 500 rounds to the nearest second: 61250 ms shows 61 s, 61600 ms shows 62
            	// s.
            	mCurtime.setText(makeTimeString(this, (500 + pos) / 1000));
                	
                if (mService.isPlaying()) {
                	mCurtime.setVisibility(View.VISIBLE);
                } else {
                	// blink the counter
                	int vis = mCurtime.getVisibility();
                    mCurtime.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                    // While paused the refresh runs every 500 ms, toggling visibility each time so
                    // the counter blinks.
                    remaining = 500;
                }
                
                // E.g. 60000 of 240000 ms sets the bar to 250.
                mProgress.setProgress((int)(1000 * pos / mDuration));
            } else {
            	// Without a valid position or duration the time shows dashes and the bar is full.
            	mCurtime.setText("--:--");
                mProgress.setProgress(1000);
            }
            // delay in milliseconds until the next refresh
            return remaining;
        } catch (RemoteException ex) {
        }
        return 500;
    }
    
    /**
     * Pulls title, duration and album art from the service; a remote failure closes the screen.
     */
    private void updateTrackInfo() {
        if ((mService != null)) {
        	try {
	        	long trackId = mService.getAudioId();
	        	long albumId = mService.getAlbumId();
	        	String sTrack = mService.getTrackName();	        	
	        	
	            setTitle(sTrack);
	            mTrackName.setText(sTrack);
	            // The cached duration feeds seekProgress and refreshNow until this method runs
	            // again.
	            mDuration = mService.duration();
	            mTotaltime.setText(makeTimeString(this, (mDuration + 500) / 1000));
	            
	        	Bitmap bmp = MusicUtils.getCachedArtwork(this, albumId, mDefBitmap);
	    		mView.setBitmap(bmp);
	    		mView.invalidate();
        	} catch (RemoteException ex) {
            	ex.printStackTrace();
            	finish();
            }  
        }
    }
    
    /**
     * Plays the URI the activity was launched with, then refreshes the screen; with no URI it only
     * refreshes, showing whatever the service already holds.
     */
    private void startPlayback() {
        if (mService == null)
            return;
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null && uri.toString().length() > 0) {
            // file:// URIs play the whole folder, other URIs are opened directly
            String filename;
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                filename = uri.getPath();
            	try {
	            	mService.stop();           	
	            	setFileList(filename);            	
	            	mService.play();
	            	// Clearing the intent stops a later reconnect, after onStop and onStart, from
	            	// restarting the same file.
	            	setIntent(new Intent());
            	} catch (Exception ex) {
                    Log.d(TAG, "couldn't start playback: " + ex);
                }    
            } else {
                filename = uri.toString();
                try {
	            	mService.stop();
	            	mService.openFileAsync(filename);	                
	            	mService.play();         
	            	setIntent(new Intent());
	            }catch (Exception ex) {
                    Log.d(TAG, "couldn't start playback: " + ex);
                }    
            }
       }
	   updateTrackInfo();
       setPauseButtonImage();
       long next = refreshNow();
       queueNextRefresh(next);
    }
    
    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    private void setPauseButtonImage() {
        if(mService != null) {
        	try {
				if (mService.isPlaying()) {
					mPause.setImageResource(R.drawable.button_pause_style);
				} else {
					mPause.setImageResource(R.drawable.button_play_style);
				}
			} catch (RemoteException e) {
			}
        }
    }
    
    /**
     * Toggles pause and play, resuming from the position read before the check, then redraws at
     * once instead of waiting for the loop or a broadcast.
     */
    private void doPauseResume() {
        if(mService != null) {
        	try {
				long position = mService.position();
				if (mService.isPlaying()) {
					mService.pause();
				} else {
					mService.seek(position);
					mService.play();
				}	
				refreshNow();
				setPauseButtonImage();
			} catch (RemoteException e) {
			}
        }
    }
    
    /**
     * Builds a playlist of the music files in the folder of filename, in listFiles order, and
     * starts at filename's index, found by comparing absolute paths as strings; if no entry
     * matches it starts at 0. Nothing is sent when the folder cannot be listed or is empty.
     */
    private void setFileList(String filename) {
    	File fName = new File(filename);
		String path = fName.getParent();
		File fPath = new File(path);
		File[] fList = fPath.listFiles();
		if (fList != null && fList.length > 0) {
			int pos = 0;
			Vector<String> list = new Vector<String>();
			for (File file : fList) {
				String name = file.getName();
				if (MusicUtils.isMusicFile(this, name)) {
					String filePath = file.getAbsolutePath();
					list.add(filePath);
					if (filePath.equals(filename)) {
						pos = list.size() - 1;
					}
				}  
			}
			
			String[] playlist = list.toArray(new String[0]);		
			setPlayList(MediaPlayerActivity.this, playlist, pos);
		}
    }
    
    private void setUrlList(String filename) {
    	File fName = new File(filename);
		String path = fName.getParent();
		File fPath = new File(path);
		File[] fList = fPath.listFiles();
		if (fList != null && fList.length > 0) {
			int pos = 0;
			Vector<String> list = new Vector<String>(); 
			list.add(filename);
			String[] playlist = list.toArray(new String[0]);		
			setPlayList(MediaPlayerActivity.this, playlist, pos);
		}
    }
    
	/**
     * Opens the given tracks in the player service, starting at the given position
     * 
     * @param context
     * @param list
     *            tracks to be played
     * @param position
     *            index of the first track to play
     */
	public void setPlayList(Context context, String [] list, int position) {
        // An empty list or missing service shows a toast with the list size and sends nothing.
        if (list.length == 0 || mService == null) {
            String message = context.getString(R.string.emptyplaylist, Integer
                    .valueOf(list.length));
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // A negative start index is raised to 0.
            if (position < 0) {
                position = 0;
            }
            mService.open(list, position);
        } catch (RemoteException ex) {
        }
    }
	
	/**
	 * Picks the short format below 3600 s and the long one otherwise, passing hours, total
	 * minutes, minutes within the hour, total seconds and seconds within the minute for the format
	 * to select by position. E.g. 3725 s gives 1, 62, 2, 3725, 5.
	 */
	private String makeTimeString(Context context, long secs) {
        String durationformat = context.getString(
    			secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong);

        StringBuilder sFormatBuilder = new StringBuilder();
        Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    	final Object[] sTimeArgs = new Object[5];
        sTimeArgs[0] = secs / 3600;
        sTimeArgs[1] = secs / 60;
        sTimeArgs[2] = (secs / 60) % 60;
        sTimeArgs[3] = secs;
        sTimeArgs[4] = secs % 60;

        return sFormatter.format(durationformat, sTimeArgs).toString();
    }
	
	/**
	 * Deletes the file the service is playing, moves the service to the next track and broadcasts
	 * a FILE_DELE command with the path; returns true only when the delete succeeds.
	 */
	public boolean deleteFile() {
		boolean bRet = false;
		try {
			String name = mService.getPath();
			if (name == null || name.equals(""))
				return bRet;
	    	File file = new File(name);
	    	
	        if (file.exists()) {
	        	if (file.delete()) {
	        		Toast toast = Toast.makeText(this, getString(R.string.information_deletefile), Toast.LENGTH_SHORT);		    		
		    		toast.show();	
		    		mService.next();
		    		Intent intent = new Intent("zenlanor.huizhong.FileBrowser.image.action");
		    		intent.putExtra("command", "zenlanor.huizhong.FileBrowser.FILE_DELE");
		    		intent.putExtra("FileName", name);
		    		this.sendBroadcast(intent);	        		
	        		bRet = true;
	        	}
	        }  
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	    return bRet;
	}
	
	/**
	 * Returns 0 when the remote call fails, which the completion handler treats like a one-track
	 * list.
	 */
	private int getListLength() {
		int listLength = 0;
		try {
			listLength = mService.getListLength();
		} catch (RemoteException e) {
			 e.printStackTrace();
		}
		return listLength;
	}
	
	/**
	 * Does nothing when the service has no current path.
	 */
	public void setRingTone() {
		try {
			String name = mService.getPath();
			if (name == null || name.equals(""))
				return;
			MusicUtils.setRingtone(this, name);
		} catch (RemoteException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens FileAttribute with the folder and name of the current track; returns false when there
	 * is no path or the remote call fails.
	 */
	public boolean openAttributeFile() {
    	boolean bRet = false;
    	try {
			String name = mService.getPath();
			if (name == null || name.equals(""))
				return bRet;
			File file = new File(name);
			Bundle args = new Bundle();
			args.putString("FilePath", file.getParent());
			args.putString("FileName", file.getName());
			args.putBoolean("FileBrowser", false);
			
			Intent intent = new Intent();
			intent.setClass(this, FileAttribute.class);
			intent.putExtras(args);
			startActivity(intent);
			bRet = true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}	
	    return bRet;						
	}
}
