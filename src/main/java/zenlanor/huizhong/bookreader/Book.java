/*
 * Shows a text file in a BookView, records it in the reading history and can page down
 * automatically. onCreate resolves the path from the intent's URI, saves or refreshes the history
 * entry, loads per-book preferences, opens the file and starts a worker thread. The thread, the
 * lifecycle methods and setSuspend share mSuspended and mLock to park and resume it; while running
 * it posts a message each interval to the UI-thread handler, which moves the view down. Returning
 * from the settings screen reloads the preferences.
 */
package zenlanor.huizhong.bookreader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.bookreader.configs.BookConfig;
import zenlanor.huizhong.sqlite.MySQLiteHelper;
import zenlanor.huizhong.sqlite.sqlite_book_history;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

public class Book extends Activity implements Runnable, BookUtils.BookDef {
	public static final int MENU_BOOK_START_POS			= Menu.FIRST + 1;
	public static final int MENU_BOOK_PREV_PAGE			= Menu.FIRST + 2;
	public static final int MENU_BOOK_NEXT_PAGE			= Menu.FIRST + 3;
	public static final int MENU_BOOK_RECORD_POS		= Menu.FIRST + 4;
	public static final int MENU_BOOK_GOTO_POS			= Menu.FIRST + 5;
	public static final int MENU_BOOK_SETTING			= Menu.FIRST + 6;
	
	public static final int MENU_BOOK_HISTORY			= Menu.FIRST + 7;
	public static final int MENU_BOOK_ABOUT				= Menu.FIRST + 8;
	public static final int MENU_BOOK_EXIT				= Menu.FIRST + 9;
	
	//Handle Msg
	private static final int UPDATE_BOOK_UP = 0;
	private static final int UPDATE_BOOK_DOWN = 1;
	
	//For History
	private sqlite_book_history				mHistory		= new sqlite_book_history();
	private BookView m_bookView = null;
	
	//Flip
	private Thread mThread = null;
	private final Object mLock = new Object();
	/**
	 * True when the auto-scroll thread should block; set from the UI thread by setSuspend and read
	 * by run on the worker thread.
	 */
	private boolean mSuspended = false;
	
	/**
	 * Non-zero enables auto-scroll; mScrollTime is the wait timeout in milliseconds between
	 * automatic page moves.
	 */
	private int mAutoScroll = 0;
	private int mScrollTime = 0;
	
	//Handler
    private Handler mHandler = new Handler(){
        @Override 
			public void handleMessage(Message msg) { 
			switch (msg.what) { 
			case UPDATE_BOOK_DOWN:
				m_bookView.bookEvent(BOOK_EVENT_DOWN);
				break; 

			default: 
				break; 
			} 
		} 
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MySQLiteHelper.hasInstance(this);
		
		//Initial window
		setContentView(R.layout.book);
		
		//Get BookView 
		m_bookView = (BookView) findViewById(R.id.BookView01);
		
		//Get Intent
		Uri myUri = getIntent().getData();
		// Without a data URI there is nothing to open, so the activity closes at once.
		if (myUri == null)
		{
			finish();
		}
		else 
		{
			String sPathName = myUri.toString();
			String scheme = myUri.getScheme();
			// For file URIs the path is URL-decoded once more, e.g. My%20Book.txt becomes My
			// Book.txt; if that file does not exist the undecoded path is kept. Other schemes use
			// the whole URI string.
			if ("file".equals(scheme)) {
				sPathName = myUri.getPath();
				try {
					sPathName = URLDecoder.decode(sPathName, "UTF-8");
					File file = new File(sPathName);
					if (file.exists() == false) {
						sPathName = myUri.getPath();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			File file = new File(sPathName);
			
			//Contact History
			sqlite_book_history.book_History newHistory = new sqlite_book_history.book_History();
			Date now = new Date();
			
			newHistory.mName = file.getAbsolutePath();
			newHistory.mDate = now.getTime();
			
			// History is keyed by absolute path: a new book is inserted, a known one only gets its
			// date set to now.
			sqlite_book_history.book_History bookHistory = mHistory.find(newHistory.mName);
			if (bookHistory == null) {
				mHistory.save(newHistory);
			} else {
				bookHistory.mDate = newHistory.mDate;
				mHistory.update(bookHistory);
			}
			
			//Set Title
			String show = file.getName();
			// Lower-casing first lets ".TXT" be stripped too: "Novel.TXT" shows as "novel".
			setTitle(show.toLowerCase().replace(".txt", ""));
			
			//Init SharedPreferences
			show = show.replace(".", "_");
			BookConfig.initPreferences(this, show);
			
			//Init Auto Scroll and scroll Time
			mAutoScroll = BookConfig.getSharedPrefInt("auto_scroll", BOOK_AUTO_SCROLL_DEF);
			mScrollTime = BookConfig.getSharedPrefInt("interval_time", BOOK_INTERVAL_TIME_DEF);
			
			try {
				m_bookView.open(file.getAbsolutePath());
				
				//Open Thread
				mThread = new Thread(this);
				mThread.start();
				
				// The thread starts unsuspended, so setSuspend(true) is what parks it when
				// auto-scroll is off.
				if (mAutoScroll != 0) {
					setSuspend(false);
				} else {
					setSuspend(true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The interrupt makes the wait in run throw InterruptedException, which ends the loop.
    	if (mThread != null) mThread.interrupt();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
			
		menu.add(0, MENU_BOOK_START_POS, 0, R.string.book_back_start_pos).setIcon(android.R.drawable.ic_menu_day);
		menu.add(0, MENU_BOOK_PREV_PAGE, 0, R.string.book_prev_page).setIcon(android.R.drawable.ic_media_previous);
		menu.add(0, MENU_BOOK_NEXT_PAGE, 0, R.string.book_next_page).setIcon(android.R.drawable.ic_media_next);
		menu.add(0, MENU_BOOK_RECORD_POS, 0, R.string.book_record_position).setIcon(android.R.drawable.ic_menu_mylocation);
		menu.add(0, MENU_BOOK_GOTO_POS, 0, R.string.book_goto_position).setIcon(android.R.drawable.ic_menu_view);
		menu.add(0, MENU_BOOK_SETTING, 0, R.string.book_setting).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_BOOK_HISTORY, 0, R.string.history).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_BOOK_ABOUT, 0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_BOOK_EXIT, 0, R.string.menu_exit).setIcon(R.drawable.ic_menu_close_cancel);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = super.onOptionsItemSelected(item);
		
		switch(item.getItemId()) {
		case MENU_BOOK_START_POS:	//Back to Start Position
			m_bookView.readFromPercent(0.0f);
			break;
		case MENU_BOOK_PREV_PAGE:	//Prev Page
			m_bookView.bookEvent(BOOK_EVENT_LEFT);
			break;
		case MENU_BOOK_NEXT_PAGE:   //Next Page
			m_bookView.bookEvent(BOOK_EVENT_RIGHT);
			break;
		case MENU_BOOK_RECORD_POS:	//Record Current Position
			m_bookView.recordBookmark();
			break;
		case MENU_BOOK_GOTO_POS:	//Goto Recorded Position
			m_bookView.gotoBookmark();
			break;
		case MENU_BOOK_SETTING:		//book setting
			Intent setIntent = new Intent(Book.this, BookSettingPrefer.class);
			setIntent.setData(getIntent().getData());
			// Request code 1 is matched in onActivityResult to reload settings when this screen
			// closes.
			startActivityForResult(setIntent, 1);
			break;
		case MENU_BOOK_HISTORY:		//History
	        Intent history = new Intent(Book.this, BookHistoryActivity.class);
	        startActivity(history);
			break;
		case MENU_BOOK_ABOUT:		//About
			int id = R.drawable.icon_book;
			String filename = getString(R.string.book_name);
			FileBrowserUtils.funcAbout(this, id, filename);
			bRet = true;
			break;
		case MENU_BOOK_EXIT:		//Exit
			finish();
			break;
		}
		
		return bRet;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// resultCode is not checked, so settings reload however the screen closed; the thread is
    	// only resumed or parked when the auto-scroll flag changed, while a new interval alone
    	// applies at the next wait.
    	switch(requestCode) {
    	case 1:
    		int nAutoScroll = BookConfig.getSharedPrefInt("auto_scroll", BOOK_AUTO_SCROLL_DEF);
    		mScrollTime = BookConfig.getSharedPrefInt("interval_time", BOOK_INTERVAL_TIME_DEF);
    		
    		m_bookView.getBookSetting();
    		m_bookView.reDraw();
    		
    		if (mAutoScroll != nAutoScroll) {
    			mAutoScroll = nAutoScroll;
    			if (mAutoScroll != 0) {
    				setSuspend(false);
    			} else {
    				setSuspend(true);
    			}
    		}
    		break;
    	}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (mAutoScroll != 0) {
    		m_bookView.reDraw();
    		setSuspend(false);
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Parks the thread and drops any queued page move, so nothing turns while the activity is
    	// in the background.
    	if (mAutoScroll != 0) {
    		setSuspend(true);
    		mHandler.removeMessages(UPDATE_BOOK_DOWN);
    	}
    }
    
    public void run() {
	 	// The loop ends when onDestroy interrupts the thread, so it does not outlive the activity.
	 	while (true) {
    		// Waits without timeout until setSuspend(false) calls notifyAll; re-checking the flag
    		// under the lock means a resume between the two checks is not missed.
    		if (mSuspended) {
        		try {
        			synchronized (mLock) {
        				Log.i("FileBrowser", "Book::run()");
        				if (mSuspended) mLock.wait();
        			}
        		} catch (IllegalMonitorStateException e) {
				} catch (InterruptedException e) {
					return;
				}
        	} else {
        		try {
        			synchronized (mLock) {
	        			// Waits one interval or until notified; an interval of 0 waits until
	        			// notified. The flag is re-checked so a pause during the wait sends no
	        			// page move.
	        			mLock.wait(mScrollTime);
	        			if (!mSuspended) mHandler.sendEmptyMessage(UPDATE_BOOK_DOWN);
        			}
        		} catch (InterruptedException e) {
        			return;
        		} catch (IllegalMonitorStateException e) {
				}
	        }
    	}
    }
    
    /**
     * Only resuming needs notifyAll: a running thread re-reads the flag after its timed wait, but
     * a parked one would block forever.
     */
    public void setSuspend(boolean suspend) {
		mSuspended = suspend;
		if (!suspend) {
			try {
				synchronized (mLock) {
					mLock.notifyAll();
				}
			} catch (IllegalMonitorStateException e) {
			}
		}
	}

}
