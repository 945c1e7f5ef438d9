/*
 * Shows the ViewCalendarExpress from the layout and asks it to redraw on each clock tick and on
 * each change of the system time. It listens only while the screen is in the foreground.
 */
package zenlanor.huizhong.CalendarExpress;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.FileBrowserConfig;

/**
 * Hosts ViewCalendarExpress and redraws it every minute so the clock hands move.
 */
public class CalendarExpress extends Activity {
	private ViewCalendarExpress mViewCalendar = null;
	
	/**
	 * Runs on the main thread. mViewCalendar is set in onCreate before onResume registers this
	 * receiver, so it is not null here.
	 */
	private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mViewCalendar.invalidate();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view reads colours, item background and clock face in its constructor.
		FileResource.initResource(this);
		FileBrowserConfig.hasPreferences(this);
		
		setContentView(R.layout.calendarexpress);
		mViewCalendar = (ViewCalendarExpress) findViewById(R.id.id_ViewCalendarExpress);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		registerReceiver(mTimeReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Matches the registration in onResume; unregistering a receiver that is not registered
		// would throw IllegalArgumentException.
		unregisterReceiver(mTimeReceiver);
	}
}
