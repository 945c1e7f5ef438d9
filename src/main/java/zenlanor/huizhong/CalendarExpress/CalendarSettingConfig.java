package zenlanor.huizhong.CalendarExpress;

import android.content.Context;

import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.DefaultConfig;

/**
 * Calendar settings: the clock face. The index is 0 until initPreferences has run.
 */
public class CalendarSettingConfig extends DefaultConfig {
	public final static String PREFS_NAME = "zenlanor.huizhong.Calendar";
	public final static String KEY_CLOCK_BG = "zenlanor.huizhong.KEY_CLOCK_BG";
	private final static int[] CLOCK_BG = {R.drawable.clockbg, R.drawable.clockbg1, R.drawable.clockbg2};
	private static int mClockBg = 0;
	
	public static void initPreferences(Context context){
		initPrefer(context, PREFS_NAME);
		mClockBg = getSharedPrefInt(KEY_CLOCK_BG, 0);
	}
	
	public static int getClockBg(){
		return mClockBg;
	}
	
	/**
	 * Drawable of the clock face with this index; an index outside the list gives the first face.
	 */
	public static int getClockBG(int index){
		if(index < 0 || index >= CLOCK_BG.length)
			return CLOCK_BG[0];
		return CLOCK_BG[index];
	}
}
