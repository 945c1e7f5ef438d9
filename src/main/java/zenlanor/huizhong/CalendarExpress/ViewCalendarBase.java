/*
 * Lays out a full-screen calendar view and supplies the date arithmetic its subclasses use. The
 * constructors call updateRect, which reads the display size and splits the screen into
 * background, clock, date and detail rectangles. Sizes are halved when either screen side is under
 * 480 pixels, and the date and detail areas are placed differently in landscape and portrait.
 * getFirstDayOfMonth finds a month's starting weekday index by walking years and then months
 * through getMaxMonthDay. onDraw only delegates to View.
 */
package zenlanor.huizhong.CalendarExpress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class ViewCalendarBase extends View {
	private final static String TAG = "ViewCalendarBase";
	private final static boolean DBG = false;

	protected final static int SCREEN_480 = 480;
	protected final static int SCREEN_800 = 800;
	
	protected final static int MOVE_SIZE = 20;
	
	protected final static int DATE_FONT_SIZE_NORMAL = 30;
	protected final static int DATE_FONT_SIZE_SMALL = 28;
	protected final static int DATE_FONT_SIZE_BIG = 38;
	
	protected final static int PERPETUAL_FONT_SIZE = 26;
	protected final static int PERPETUAL_FONT_SIZE_SMALL = 16;
	protected final static int PERPETUAL_FONT_SIZE_BIG = 100;
	
	protected final static int MIN_YEAR_1950 = 1950;
	protected final static int MAX_YEAR_2049 = 2049;
	protected final static int MIN_MONTH = 1;
	protected final static int MAX_MONTH = 12;
	protected static final int MAX_WEEK_VALUE = 7;
	protected static final int MAX_MNT_WEEKS = 6;
	
	/**
	 * Screen-pixel rectangles, rewritten in place by updateRect, that subclasses read to place
	 * their drawing.
	 */
	protected Rect mRectBg = new Rect();
	protected Rect mRectClock = new Rect();
	protected Rect mRectDate = new Rect();
	protected Rect mRectDetail = new Rect();
	
	protected int mFontSize = PERPETUAL_FONT_SIZE;
	protected int mFontColor = 0xFFFFFFFF;
	
	/**
	 * Clock size and offsets used by updateRect; on small screens they are integer-halved, so 5
	 * becomes 2 and 255 becomes 127.
	 */
	protected final static int CLOCK_WIDTH = 255;
	protected final static int CLOCK_HEIGHT = 255;
	protected final static int DATE_WIDTH = 5;
	protected final static int DATE_HEIGHT = 5;
	protected final static int PERPETUAL_WIDTH = 5;
	protected final static int PERPETUAL_HEIGHT = 5;
	protected final static int CLOCK_CX = 5;
	protected final static int CLOCK_CY = 5;
	protected final static int DATE_CX = 5;
	protected final static int DATE_CY = 5;
	protected final static int PERPETUAL_CX = 5;
	protected final static int PERPETUAL_CY = 5;
	
	protected final static int BOTTOM_INTERVAL_LAND = 75;
	protected final static int BOTTOM_INTERVAL = 72;		
	
	/**
	 * Both constructors lay out the rectangles immediately, after super() so that getContext is
	 * available.
	 */
	public ViewCalendarBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		updateRect();
	}

	public ViewCalendarBase(Context context) {
		super(context);
		
		updateRect();
	}
	
	/**
	 * Returns the field itself, not a copy, so a caller that changes it also changes the view's
	 * clock area.
	 */
	public Rect getClockRect() {
		return mRectClock;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
	}
	
	protected void updateRect() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getContext().getResources().getDisplayMetrics();
	    
		// Example: a 480x800 portrait screen gives clock (5,5,260,260), date (260,5,480,260)
		// beside it and detail (0,260,480,728) below it.
		mRectBg.set(0, 0, dm.widthPixels, dm.heightPixels);		
		if ((dm.widthPixels >= SCREEN_480) && (dm.heightPixels >= SCREEN_480)) {			
			if (dm.widthPixels > dm.heightPixels) {
				mRectClock.set(mRectBg.left + CLOCK_CX, mRectBg.top + CLOCK_CY, 
			    		mRectBg.left + CLOCK_CX + CLOCK_WIDTH, mRectBg.top + CLOCK_CY + CLOCK_HEIGHT);
			    // In landscape the date area sits under the clock at the same width, and the
			    // detail area takes everything to the clock's right.
			    mRectDate.set(mRectClock.left, mRectClock.bottom, mRectClock.right, mRectBg.bottom - BOTTOM_INTERVAL_LAND);
			    mRectDetail.set(mRectClock.right, mRectBg.left, mRectBg.right, mRectBg.bottom - BOTTOM_INTERVAL_LAND);
			} else {
				mRectClock.set(mRectBg.left + CLOCK_CX, mRectBg.top + CLOCK_CY, 
			    		mRectBg.left + CLOCK_CX + CLOCK_WIDTH, mRectBg.top + CLOCK_CY + CLOCK_HEIGHT);
			    mRectDate.set(mRectClock.right, mRectClock.top, mRectBg.right, mRectClock.bottom);
			    mRectDetail.set(mRectBg.left, mRectClock.bottom, mRectBg.right, mRectBg.bottom - BOTTOM_INTERVAL);
			}
		} else {			
			if (dm.widthPixels > dm.heightPixels) {
				// Below 480 pixels everything is halved: the clock becomes (2,2,129,129), and the
				// bottom gaps become 37 and 36.
				mRectClock.set(mRectBg.left + CLOCK_CX / 2, mRectBg.top + CLOCK_CY / 2, 
			    		mRectBg.left + CLOCK_CX / 2 + CLOCK_WIDTH / 2, mRectBg.top + CLOCK_CY / 2 + CLOCK_HEIGHT / 2);
			    mRectDate.set(mRectClock.left, mRectClock.bottom, mRectClock.right, mRectBg.bottom - BOTTOM_INTERVAL_LAND / 2);
			    mRectDetail.set(mRectClock.right, mRectBg.left, mRectBg.right, mRectBg.bottom - BOTTOM_INTERVAL_LAND / 2);
			} else {				
				mRectClock.set(mRectBg.left + CLOCK_CX / 2, mRectBg.top + CLOCK_CY / 2, 
			    		mRectBg.left + CLOCK_CX / 2 + CLOCK_WIDTH / 2, mRectBg.top + CLOCK_CY / 2 + CLOCK_HEIGHT / 2);
			    mRectDate.set(mRectClock.right, mRectClock.top, mRectBg.right, mRectClock.bottom);
			    mRectDetail.set(mRectBg.left, mRectClock.bottom, mRectBg.right, mRectBg.bottom - BOTTOM_INTERVAL / 2);
			}
		}
	}
	
	/**
	 * Returns a weekday index from 0 to 6 for the first day of the month. September 1752 matches
	 * no branch and returns 0.
	 */
	protected int getFirstDayOfMonth(int nYear, int nMonth) {
		int n1stDay = 0;
		
		// From 1753, each year moves the weekday by 365 % 7 = 1, or by 2 in a leap year. Example:
		// 1753 and 1754 take 1 to 3 for January 1755. March 1755 is then (3+31)%7=6, and (6+28)%7
		// keeps it at 6.
		if (nYear > 1752) {
			// Gregorian leap rules from 1753 on
			n1stDay = 1;
			for (int i = 1753; i < nYear; i++) {
				if ((i % 4 == 0 && i % 100 != 0) || i % 400 == 0) n1stDay = (n1stDay + 2) % 7;
				else n1stDay = (n1stDay + 1) % 7;
			}
			for (int i = MIN_MONTH; i < nMonth; i++) {
				n1stDay = (n1stDay + getMaxMonthDay(nYear, i)) % 7;
			}	
		} else if ((nYear == 1752) && (nMonth >= 10)) {
			n1stDay = 0;	// 10 Month
			for (int i = 10; i < nMonth; i++) {
				n1stDay = (n1stDay + getMaxMonthDay(nYear, i)) % 7;
			}
		} else if ((nYear < 1752) || ((nYear == 1752) && (nMonth <= 8))) {
			// Julian leap rule: every fourth year
			n1stDay = 6;
			for (int i = 1; i < nYear; i++) {
				if (i % 4 == 0) n1stDay = (n1stDay + 2) % 7;
				else n1stDay = (n1stDay + 1) % 7;
			}
			
			for (int i = MIN_MONTH; i < nMonth; i++) {
				n1stDay = (n1stDay + getMaxMonthDay(nYear, i)) % 7;
			}
		}
		
		return n1stDay;
	}
	
	protected int getMaxMonthDay(int nYear, int nMonth) {		
		// Stays -1 for a month outside 1 to 12.
		int nRet = -1;
		
		if (nMonth > 0 && nMonth <= MAX_MONTH) {
			switch (nMonth) {
	        	case 1:	// Jan 31 days
	        	case 3:	// Mar 31 days
	        	case 5:	// May 31 days
	        	case 7:	// Jul 31 days
	        	case 8:	// Aug 31 days
	        	case 10: // Oct 31 days
	        	case 12: // Dec 31 days
	        		nRet = 31;
	        		break;
	        	case 4:	// Apr 30days
	        	case 6:	// Jun 30 days	        	
	        	case 9: // Sep 30 days
	        	case 11: // Nov 30 days
		            nRet = 30;
		            break;
	        	case 2:	// Feb 28/29days
	        		nRet = 28;
	        		// Leap under the Gregorian rule: 1900 gives 28 days and 2000 gives 29.
	        		if ((nYear % 4 == 0) && ((nYear % 100 != 0) || (nYear % 400 == 0))) nRet = 29;
	        		break;
			}
		}
		
		return nRet;
	}
}
