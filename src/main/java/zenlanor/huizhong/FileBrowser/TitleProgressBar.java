/*
 * A worker thread that shows or hides the indeterminate progress spinner of the activity that is
 * FileBrowser's parent. Callers set the wanted state with setTitleBar and wake the thread with
 * setSuspend(false); run then posts one message to mTitleBarHandler and suspends itself again, and
 * the handler changes the spinner's visibility. The Handler is created when the object is built,
 * so it uses the Looper of the constructing thread, which therefore must have one. setStop ends
 * the loop only at the next check, so a suspended thread must also be woken.
 */
package zenlanor.huizhong.FileBrowser;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/***
 * thread to control the title bar
 * 
 *
 */
public class TitleProgressBar extends Thread {
	public static final String TAG = "TitleProgressBar";
    public static final boolean DBG = true;
    public static final int 	SHOW_TITLE_BAR = 0;
    public static final int 	HIDE_TITLE_BAR = 1;
    
    /**
     * Wanted spinner state, read by run after each wake-up; any value other than SHOW_TITLE_BAR
     * hides it.
     */
    private int     	   mTitleBar = HIDE_TITLE_BAR;
	private boolean 	   mStopped = false;
	/**
	 * Starts suspended, so run waits until the first setSuspend(false).
	 */
	private boolean 	   mSuspended = true;
    private final Object   mLock = new Object();
    
    private FileBrowser    mFile = null;
    
    public TitleProgressBar(FileBrowser file) {
    	mFile = file;
    }

    public void setTitleBar(int value) {
    	
    	mTitleBar = value;
    }
    
    public void setStop() {
    	
    	mStopped = true;
    }
    
    public void setSuspend(boolean suspend) {
    	if ( DBG ) Log.v(TAG, "setSuspend(), suspend = " + suspend);
    	mSuspended = suspend;
    	// Clearing the flag wakes a run loop blocked in mLock.wait.
    	if ( !mSuspended ) {
    		try {
	    		synchronized(mLock) {
	    	    	mLock.notifyAll();
	    		}
    		}
    		catch (IllegalMonitorStateException exception) {
    			
    		}
    	}
    }
    
    public void run() {
		if ( DBG ) Log.v(TAG, "run() mStopped = " + mStopped);
    	while ( mStopped == false ) {
    		if ( mSuspended == true ) {
	    		try {      				
		  			synchronized(mLock) {
						// The flag is checked again inside the lock, so a wake-up that arrives
						// between the outer check and wait is not missed.
						if ( mSuspended ) mLock.wait();
						// re-check the stop and suspend flags after waking up
						continue;
		  			}
				}
				catch (IllegalMonitorStateException exception) {
					continue;
				}
				catch (InterruptedException exception) {
					continue;
				}   					
    		}

    		if ( DBG ) Log.v(TAG, "run() mSuspended == false");
            switch ( mTitleBar ) {
	    		case SHOW_TITLE_BAR:
	    			mTitleBarHandler.sendEmptyMessage(SHOW_TITLE_BAR);
	    			break;
	    			
	    		case HIDE_TITLE_BAR:
	    		default:
	    			mTitleBarHandler.sendEmptyMessage(HIDE_TITLE_BAR);
	    			break;
            }
            
            // Each wake-up sends exactly one message, then the thread waits again.
            setSuspend(true);
    	}
	}
    
    private Handler mTitleBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
        	case SHOW_TITLE_BAR:
        		// Drops queued duplicates of the same request before changing the spinner.
        		mTitleBarHandler.removeMessages(SHOW_TITLE_BAR);
        	    mFile.getParent().setProgressBarIndeterminateVisibility(true);
        	    if ( DBG ) Log.v(TAG, "sendEmptyMessage(SHOW_TITLE_BAR)");
        		break;
        		
        	case HIDE_TITLE_BAR:
        		mTitleBarHandler.removeMessages(HIDE_TITLE_BAR);
        		mFile.getParent().setProgressBarIndeterminateVisibility(false);
        		if ( DBG ) Log.v(TAG, "sendEmptyMessage(HIDE_TITLE_BAR)");
        		break;
        		
            default:
        		break;
			}
        }
    };
}
