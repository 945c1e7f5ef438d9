package zenlanor.huizhong.CalendarExpress;

import zenlanor.huizhong.FileBrowser.R;

/**
 * Calendar settings: the clock face.
 */
public class CalendarSettingConfig {
	private final static int[] CLOCK_BG = {R.drawable.clockbg, R.drawable.clockbg1, R.drawable.clockbg2};
	/**
	 * An index into CLOCK_BG, not a drawable id. Pass it to getClockBG. Nothing in this class
	 * changes it from 0.
	 */
	private static int mClockBg = 0;
	
	public static int getClockBg(){
		return mClockBg;
	}
	
	/**
	 * Drawable of the clock face with this index; an index outside the list gives the first face.
	 */
	public static int getClockBG(int index){
		// For example, -1 or 3 gives clockbg.
		if(index < 0 || index >= CLOCK_BG.length)
			return CLOCK_BG[0];
		return CLOCK_BG[index];
	}
}
