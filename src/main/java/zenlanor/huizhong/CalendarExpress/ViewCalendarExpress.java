/*
 * Draws a combined clock and month view: an analog dial with hour and minute hands, a block of
 * today's solar and lunar date text, and a seven-by-seven grid for the month held in mCalendar
 * (one header row plus six week rows). Per-cell flags in mMonthDay are computed off the UI thread.
 * The constructors, setCalendar and swipes start a CalendarWorker, which calls updateMonth, which
 * posts UPDATE to mHandler so that invalidate runs on the handler's thread. onTouchEvent turns
 * horizontal swipes into month changes and taps into a pressed cell on down and a date lookup on
 * up. DrawPerpetual and actionDownUp both index mMonthDay as week row times seven plus column, and
 * updateMonth fills it in the same row-major order.
 */
package zenlanor.huizhong.CalendarExpress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.datetime.Datetime;
import zenlanor.huizhong.datetime.Lunar;
import zenlanor.huizhong.imagereader.ImageDecode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ViewCalendarExpress extends ViewCalendarBase {
	private static final String TAG = "ViewCalendarExpress";
	private static final boolean DBG = true;
	private static final short UPDATE = 1;
	/**
	 * Six week rows of seven cells, the part of the grid below the weekday header that
	 * DrawPerpetual draws.
	 */
	private static final int MONTH_PAGE = 42;
	
	/**
	 * Flags for each grid cell, indexed as (week row) * 7 + column, where week row 0 is the first
	 * row under the header.
	 */
	private oneday[] mMonthDay = new oneday[MONTH_PAGE];
	/**
	 * Full weekday names, read with Calendar.DAY_OF_WEEK - 1, so index 0 is Sunday.
	 */
	private String[] mWeekAll = null;
	/**
	 * Short labels drawn in the header row, one per column.
	 */
	private String[] mWeekDay = null;
	/**
	 * Month names indexed by the 0-based Calendar.MONTH value.
	 */
	private String[] mMonth = null;
	private Calendar mCalendar = null;
	/**
	 * Shared by the grid's header and day numbers; each cell sets its own color before drawing.
	 */
	private Paint mPaint = new Paint();
	private Point mDownPt = new Point();
	private Point mMovePt = new Point();
	
	private Bitmap mBitmap = null;
	/**
	 * A drawable resource id used as the background of the weekday header row.
	 */
	private int mWeekBmp = R.drawable.item;
	private int mBgColor = Color.BLACK;
	private int mFontColor = Color.WHITE;

	/**
	 * State for one grid cell: pressed by the current touch, carrying an event mark, or being
	 * today's date.
	 */
	class oneday{
		boolean bDownDay = false;
		boolean bHasCalendar = false;
		boolean bToday = false;
	}
	
	/**
	 * Builds all 42 cell objects before startThread, because the worker's updateMonth writes into
	 * every one of them. The worker can also post to mHandler already, since field initializers
	 * run before the constructor body.
	 */
	public ViewCalendarExpress(Context context) {
		super(context);
		
		for(int i = 0;i < MONTH_PAGE; i++)
			mMonthDay[i] = new oneday();
		
		mWeekAll = this.getContext().getResources().getStringArray(R.array.weekdays);
		mWeekDay = this.getContext().getResources().getStringArray(R.array.weekday);
		mMonth = this.getContext().getResources().getStringArray(R.array.month);
		// The shown month. Swipes change it to the 1st of another month; the worker reads this field.
		mCalendar = Calendar.getInstance();
		mWeekBmp = FileResource.getItemColor(FileBrowserConfig.getItemColor());
		mBgColor = FileResource.getColor(FileBrowserConfig.getBkgColor(), false);
		mFontColor = FileResource.getColor(FileBrowserConfig.getFontColor(), true);
		setBitmap();
		startThread();
	}
	
	public ViewCalendarExpress(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		for(int i = 0;i < MONTH_PAGE; i++)
			mMonthDay[i] = new oneday();
		
		mWeekAll = this.getContext().getResources().getStringArray(R.array.weekdays);
		mWeekDay = this.getContext().getResources().getStringArray(R.array.weekday);
		mMonth = this.getContext().getResources().getStringArray(R.array.month);
		mCalendar = Calendar.getInstance();
		mWeekBmp = FileResource.getItemColor(FileBrowserConfig.getItemColor());
		mBgColor = FileResource.getColor(FileBrowserConfig.getBkgColor(), false);
		mFontColor = FileResource.getColor(FileBrowserConfig.getFontColor(), true);
		setBitmap();
		startThread();
	}
	
	/**
	 * Stores the caller's object itself, so later swipes mutate that same Calendar through
	 * invalidateCalendar; getCalendar hands out this live object too.
	 */
	public void setCalendar(Calendar calendar){
		this.mCalendar = calendar;
		
		startThread();
	}
	
	public Calendar getCalendar(){
		return this.mCalendar;
	}
	
	/**
	 * Recycles the previous dial bitmap before replacing it. It then loads the clock background
	 * picked by the index in CalendarSettingConfig and converts it to a bitmap that onDraw scales
	 * into mRectClock.
	 */
	public void setBitmap(){
		if(mBitmap != null && !mBitmap.isRecycled())
			mBitmap.recycle();
		mBitmap = null;
		
		int index = CalendarSettingConfig.getClockBg();
		if(DBG) Log.v(TAG, "setBitmap(), " + index);
		Drawable dial = getResources().getDrawable(CalendarSettingConfig.getClockBG(index));
		mBitmap = ImageDecode.drawableToBitmap(dial);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The hands rotate about the center of mRectClock, the same rectangle the dial bitmap
		// fills.
		int availableWidth = mRectClock.right - mRectClock.left;
		int availableHeight = mRectClock.bottom - mRectClock.top;
		
		int x = mRectClock.left + availableWidth / 2;
		int y = mRectClock.top + availableHeight / 2;
		
		Paint paint = new Paint();
		
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
        paint.setTextAlign(Align.CENTER);
        
        //全部刷新
    	Rect rcVisible = new Rect();
    	// Filling the whole visible area with the background color clears anything left from the
    	// previous frame before the dial is drawn.
    	getLocalVisibleRect(rcVisible);
    	paint.setColor(mBgColor);
    	canvas.drawRect(rcVisible, paint);
    	
		ImageDecode.draw(canvas, mBitmap, mRectClock);

        // Each hand drawable is centered on the dial center at its intrinsic size and then
        // rotated, so the drawable's pivot has to sit at its own middle.
        Drawable hourHand = getResources().getDrawable(R.drawable.hour_hand_day);
    	Drawable minuteHand = getResources().getDrawable(R.drawable.minute_hand_day);
        
        Time time = new Time();
		time.setToNow();
		int hour = time.hour;       	
		int minute = time.minute;
		int second = time.second;
		
		// Fractional values make the hands move smoothly. For example, at 15:30:00 minutes = 30
		// and hours = 15.5.
		float minutes = minute + second / 60.0f;  
        float hours = hour + minutes / 60.0f;
        
        // rotate hour
       	canvas.save();
       	// A full turn is 12 hours, so 15.5 hours gives 465 degrees, which is the same as 105
       	// degrees.
       	canvas.rotate(hours / 12.0f * 360.0f, x, y); 
       	int w = hourHand.getIntrinsicWidth();
	    int h = hourHand.getIntrinsicHeight();
	    hourHand.setBounds(x - w / 2, y - h / 2, w / 2 + x, h / 2 + y);
	    hourHand.draw(canvas);
	    canvas.restore();

	    // rotate minute
	    canvas.save();
	    // For example, 30 minutes maps to 180 degrees.
	    canvas.rotate(minutes / 60.0f * 360.0f, x, y);
	    w = minuteHand.getIntrinsicWidth();
	    h = minuteHand.getIntrinsicHeight();
	    minuteHand.setBounds(x - w / 2, y - h / 2, w / 2 + x, h / 2 + y);
	    minuteHand.draw(canvas);
	    canvas.restore();
			
	    //date
	    {
	    	paint.setColor(mFontColor);
	    	// This block always shows the current date, not the month browsed in mCalendar. It
	    	// uses four lines placed at 1/5, 2/5, 3/5 and 4/5 of mRectDate's height.
	    	Calendar calendar = Calendar.getInstance();
			
			w = mRectDate.right - mRectDate.left;
			h = mRectDate.bottom - mRectDate.top;
			paint.setTextSize(DATE_FONT_SIZE_BIG);
			StringBuffer buffer = new StringBuffer();
			buffer.append(calendar.get(Calendar.YEAR)).append(" ").append(mMonth[calendar.get(Calendar.MONTH)]);
	        canvas.drawText(buffer.toString(), mRectDate.left + w/2, mRectDate.top + h/5, paint);
	        
	        paint.setTextSize(DATE_FONT_SIZE_SMALL);
	        Lunar lunar = new Lunar(calendar);
	        buffer = new StringBuffer();
	        buffer.append(lunar.toString());
	        canvas.drawText(buffer.toString(), mRectDate.left + w/2, mRectDate.top + 2*h/5, paint);
	        
	        buffer = new StringBuffer();
	        buffer.append(lunar.cyclical()).append(this.getContext().getString(R.string.year));
	        buffer.append("【").append(lunar.animalsYear()).append(this.getContext().getString(R.string.year)).append("】");
	        canvas.drawText(buffer.toString(), mRectDate.left + w/2, mRectDate.top + 3*h/5, paint);
	       
	        paint.setTextSize(DATE_FONT_SIZE_NORMAL);
	        buffer = new StringBuffer();
	        buffer.append(mWeekAll[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
	        canvas.drawText(buffer.toString(), mRectDate.left + w/2, mRectDate.top + 4*h/5, paint);
	    }
	    
		DrawPerpetual(canvas, mRectDetail);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(DBG) Log.i(TAG, "onTouchEvent(), action = " + event.getAction());
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		Point point = new Point(x, y);
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			mDownPt = point;
			mMovePt = point;
			this.actionDownUp(true, x, y);
			break;
		case MotionEvent.ACTION_UP:
			// A swipe to the right goes back one month. For example, month 0 of year Y becomes
			// month 11 of year Y - 1.
			if(Math.abs(point.x - mDownPt.x) >= MOVE_SIZE && (point.x - mDownPt.x) > 0){
				int year = mCalendar.get(Calendar.YEAR);
				int month = mCalendar.get(Calendar.MONTH);
				month -= 1;
				if(month < 0){
					month = 11;
					year -= 1;
				}
				this.invalidateCalendar(year, month);
			} else if(Math.abs(point.x - mDownPt.x) >= MOVE_SIZE && (point.x - mDownPt.x) < 0){
				int year = mCalendar.get(Calendar.YEAR);
				int month = mCalendar.get(Calendar.MONTH);
				month += 1;
				if(month >= 12){
					month = 0;
					year += 1;
				}
				this.invalidateCalendar(year, month);
			} else {
				this.actionDownUp(false, x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mMovePt = point;
			break;
		}
		
		return true;
	}
	
	/**
	 * The day is set to the 1st first, so a 29th-31st does not roll over into the month after.
	 * The worker then recomputes the flags and asks for a redraw.
	 */
	private void invalidateCalendar(int year, int month){
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		startThread();
	}
	
	/**
	 * Maps a touch to a cell of mRectDetail, whose width and height are each split into sevenths.
	 * Row 0 is the weekday header, and taps there only clear the pressed mark.
	 */
	private void actionDownUp(boolean down, int x, int y){
		if(DBG) Log.v(TAG, "actionDownUp(), x = " + x + ", y = " + y);
		
		int CX = x - mRectDetail.left;
		int CY = y - mRectDetail.top;
		
		if(CX < 0 || CY < 0)
			return;
		
		float width = (float)(mRectDetail.right - mRectDetail.left)/7;		
		float height = (float)(mRectDetail.bottom - mRectDetail.top)/7;
			
		int nXIndex = (int)(CX/width);
		int nYIndex = (int)(CY/height);
		if(nYIndex <= 0){
			if(!down){
				this.clearDownDay();
				this.invalidate();
			}
			return;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
			calendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH));
			
			int nFirstDay = getFirstDayOfMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
			int nMaxDay = getMaxMonthDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
			
			// For example, with nFirstDay = 3, a touch in week row 1 (nYIndex 1), column 3 gives 0
			// + 3 - 3 + 1 = day 1.
			int day = (nYIndex - 1) * 7 + nXIndex - nFirstDay + 1;
			if(day > nMaxDay){
				if(!down){
					this.clearDownDay();
					this.invalidate();
				}
				return;
			}
			
			// On DOWN only the pressed cell is marked and redrawn; the date is resolved on UP.
			if(down){
				for(int i = 0; i < MONTH_PAGE; i++)
					mMonthDay[i].bDownDay = false;
				// The same index DrawPerpetual uses for this cell, so showBitmap paints the
				// pressed background in the touched cell.
				mMonthDay[(nYIndex - 1) * 7 + nXIndex].bDownDay = true;
				this.invalidate();
				return;
			}
			
			this.clearDownDay();
			this.invalidate();
			
			calendar.set(Calendar.DAY_OF_MONTH, day);
			Date date = calendar.getTime();
			date.setDate(day);
			this.startDetailActivity(date);
		}
	}
	
	/**
	 * Pins the time to 16:00:00, formats it as "yyyy-MM-dd HH:mm:ss" and passes that string to
	 * Datetime.stringToLong.
	 */
	private void startDetailActivity(Date date){
		if(DBG) Log.v(TAG, "startDetailActivity(), date: " + date);
		date.setHours(16);
		date.setMinutes(0);
		date.setSeconds(0);
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		String sDateTime = formatter.format(date);

		Datetime.stringToLong(sDateTime);
	}
	
	/**
	 * Draws the year/month watermark first, then the header row and six week rows, then the grid
	 * lines on top. Leading and trailing cells show gray day numbers from the neighbouring months;
	 * nIndex advances for every week cell, including gray ones.
	 */
	private void DrawPerpetual(Canvas canvas, Rect rect){
		if(DBG) Log.v(TAG, "DrawPerpetual(), rect = (" + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom + ")");
		int row = 7;
		int col = 7;
		int nIndex = 0;
		int nDayIdx = 1;
		Rect rcCal = new Rect();
		Paint paint = new Paint();
		
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
        paint.setTextAlign(Align.CENTER);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(PERPETUAL_FONT_SIZE_BIG);
		
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        // From here on, month is 1-based, the form getFirstDayOfMonth and getMaxMonthDay are
        // called with here.
        month++;
		StringBuffer strTime = new StringBuffer(String.valueOf(year));
		strTime.append("/").append(month);
		canvas.drawText(strTime.toString(), rect.left + (rect.right - rect.left)/2,
				rect.top + (rect.bottom - rect.top)/2 + mFontSize/2, paint);

		paint.setColor(mFontColor);
		paint.setTextSize(PERPETUAL_FONT_SIZE_SMALL);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(mFontSize);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Align.CENTER);
		
		int nFirstDay = getFirstDayOfMonth(year, month);
		int nMaxDay = getMaxMonthDay(year, month);
		int nPrevNextYear = year;
		int nPrevNextMonth = month - 1;
		// January's previous month is December of the year before, for example month 1 of year Y
		// gives month 12 of year Y - 1.
		if(month == Calendar.JANUARY + 1){
			nPrevNextYear = year - 1;
			nPrevNextMonth = Calendar.DECEMBER + 1;
		}
		int nPrevMaxDay = getMaxMonthDay(nPrevNextYear, nPrevNextMonth);
		
		// The header background covers exactly the first of the seven row bands.
		rcCal.bottom = rect.top + (rect.bottom - rect.top)/(row);
		canvas.save();
		Drawable weekbg = this.getResources().getDrawable(mWeekBmp);
		weekbg.setBounds(rect.left, rect.top, rect.right, rcCal.bottom);
		weekbg.draw(canvas);
		canvas.restore();
		rcCal.top = rect.top;
		rcCal.bottom = rcCal.top + (rect.bottom - rect.top)/(row);
		for(int k = 0; k < col; k++){
			rcCal.left = rect.left + (rect.right - rect.left)/col * k;
			rcCal.right =  rcCal.left + (rect.right - rect.left)/col;
			// Column 0 is drawn red and the last column green; the others use the configured font
			// color.
			if(k == 0)
				mPaint.setColor(Color.RED);
			else  if(k == (col - 1))
				mPaint.setColor(Color.GREEN);
			else
				mPaint.setColor(mFontColor);
			canvas.drawText(mWeekDay[k], 
					rcCal.left + (rcCal.right - rcCal.left)/2,
					rcCal.top + (rcCal.bottom - rcCal.top)/2 + mFontSize/2,
					mPaint);
		}

		rcCal.top = rect.top + (rect.bottom - rect.top)/(row);
		rcCal.bottom = rcCal.top + (rect.bottom - rect.top)/(row);
		for(int i = 0; i < col; i++){
			rcCal.left = rect.left + (rect.right - rect.left)/col * i;
			rcCal.right =  rcCal.left + (rect.right - rect.left)/col;

			// Leading cells count up to the previous month's last day. For example, if it has 30
			// days and nFirstDay is 3, cells 0, 1 and 2 show 28, 29 and 30.
			if(i < nFirstDay){
				mPaint.setColor(Color.GRAY);
				canvas.drawText(String.valueOf(nPrevMaxDay - nFirstDay + i + 1),
						rcCal.left + (rcCal.right - rcCal.left)/2,
						rcCal.top + (rcCal.bottom - rcCal.top)/2 + mFontSize/3,
						mPaint);			
			} else {
				int day = nDayIdx++;
				this.showBitmap(canvas, rcCal, nIndex);
				this.showText(canvas, paint, rcCal, i, day);
			}
			nIndex++;
		}
		// The remaining week rows sit in bands 2 to 6. Their days continue from nDayIdx, and past
		// nMaxDay they restart at 1 in gray for the next month.
		for(int j = 1; j < row - 1; j++){
			rcCal.top = rect.top + (rect.bottom - rect.top)/row * (j + 1);
			rcCal.bottom = rcCal.top + (rect.bottom - rect.top)/row;
			
			for(int i = 0; i < col; i++){
				rcCal.left = rect.left + (rect.right - rect.left)/col * i;
				rcCal.right =  rcCal.left + (rect.right - rect.left)/col;
				int day = nDayIdx++;
				if(day <= nMaxDay){
					this.showBitmap(canvas, rcCal, nIndex);
					this.showText(canvas, paint, rcCal, i, day);
				} else {
					day = day - nMaxDay;
					mPaint.setColor(Color.GRAY);
					canvas.drawText(String.valueOf(day), 
							rcCal.left + (rcCal.right - rcCal.left)/2,
							rcCal.top + (rcCal.bottom - rcCal.top)/2 + mFontSize/2,
							mPaint);

				}
				nIndex++;
			}
		}
		
		// Eight horizontal lines bound the seven bands; after the loop rcCal.top holds the last
		// line, which becomes the bottom of the vertical lines.
		for(int i = 0; i <= row; i++){//横线
			rcCal.top = rect.top + (rect.bottom - rect.top)/row * i;
			canvas.drawLine(rect.left, rcCal.top, rect.right, rcCal.top, mPaint);
		}
		rcCal.bottom = rcCal.top;
		rcCal.top = rect.top + (rect.bottom - rect.top)/row;		
		// Vertical lines start below the header row. The outer edges are drawn at rect.left and
		// rect.right explicitly because the integer column width can leave a remainder before the
		// right edge.
		canvas.drawLine(rect.left, rcCal.top, rect.left, rcCal.bottom, mPaint);
		canvas.drawLine(rect.right, rcCal.top, rect.right, rcCal.bottom, mPaint);
		for(int j = 1; j <= col - 1; j++){//竖线
			rcCal.left = rect.left + (rect.right - rect.left)/col * j;
			canvas.drawLine(rcCal.left, rcCal.top, rcCal.left, rcCal.bottom, mPaint);
		}
	}
	
	/**
	 * Layers the cell decorations in order: the pressed background, then the today frame over it,
	 * then the event mark in the bottom-right quarter of the cell.
	 */
	private void showBitmap(Canvas canvas, Rect rect, int nIndex){
		if(mMonthDay[nIndex].bDownDay){
			canvas.save();
			Drawable todayfocus = this.getResources().getDrawable(R.drawable.selectdaybg);
			todayfocus.setBounds(rect.left, rect.top, rect.right, rect.bottom);
			todayfocus.draw(canvas);
			canvas.restore();
		}
		if(mMonthDay[nIndex].bToday){
			canvas.save();
			Drawable todayfocus = this.getResources().getDrawable(R.drawable.todayfocus);
			todayfocus.setBounds(rect.left, rect.top, rect.right, rect.bottom);
			todayfocus.draw(canvas);
			canvas.restore();
		}
		if(mMonthDay[nIndex].bHasCalendar){
			canvas.save();
			Drawable todayfocus = this.getResources().getDrawable(R.drawable.eventmark_02);
			todayfocus.setBounds(rect.right - (rect.right - rect.left)/4, rect.bottom - (rect.bottom - rect.top)/4,
					rect.right, rect.bottom);
			todayfocus.draw(canvas);
			canvas.restore();
		}
	}
	
	/**
	 * week is the column, which picks the same red, green or font color as the header. Day 1 shows
	 * the month name cut to three characters instead of a number.
	 */
	private void showText(Canvas canvas, Paint paint, Rect rect, int week, int day){
		if(week == 0)
			mPaint.setColor(Color.RED);
		else if(week == 6)
			mPaint.setColor(Color.GREEN);
		else
			mPaint.setColor(mFontColor);

		String strDate = null;
		if(day == 1){
			strDate = mMonth[mCalendar.get(Calendar.MONTH)];
			if(strDate.length() > 3){
				strDate = strDate.substring(0, 3);
			}
		} else {
			strDate = String.valueOf(day);
		}
		
		canvas.drawText(strDate, 
				rect.left + (rect.right - rect.left)/2,
				rect.top + (rect.bottom - rect.top)/2 + mFontSize/3,
				mPaint);
		
		// The lunar label at the bottom of the cell is the lunar festival name when lFest returns
		// one, otherwise the lunar day. It is drawn with the smaller paint passed in by
		// DrawPerpetual.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
		cal.set(Calendar.DATE, day);
		Lunar lunar = new Lunar(cal);
		strDate = lunar.lFest();
		if(strDate == null)
			strDate = lunar.getDay();
		
		canvas.drawText(strDate, 
				rect.left + (rect.right - rect.left)/2,
				rect.top + (rect.bottom - rect.top) - 1,
				paint);
		
	}
	
	/**
	 * Expects a 1-based month and mirrors DrawPerpetual's layout. Cells before nFirstDay and after
	 * nMaxDay only have their flags cleared. Resetting bDownDay here means a month change drops
	 * any pressed mark.
	 */
	public void updateMonth(int year, int month){
		int nIndex = 0;
		int nDayIdx = 1;
		
		Calendar current = Calendar.getInstance();
		int nFirstDay = getFirstDayOfMonth(year, month);
		int nMaxDay = getMaxMonthDay(year, month);
		
		for(int i = 0; i < MAX_WEEK_VALUE; i++){
			mMonthDay[nIndex].bHasCalendar = false;
			mMonthDay[nIndex].bDownDay = false;
			mMonthDay[nIndex].bToday = false;
			if(i >= nFirstDay){
				int day = nDayIdx++;
				// Calendar.MONTH of the current time is 0-based, hence the comparison with month -
				// 1.
				if((current.get(Calendar.DAY_OF_MONTH) == day)
						&& (current.get(Calendar.MONTH) == month -1)
						&& (current.get(Calendar.YEAR) == year)){
					mMonthDay[nIndex].bToday = true;
				}
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month - 1);
				cal.set(Calendar.DAY_OF_MONTH, day);
				mMonthDay[nIndex].bHasCalendar = this.isCalendar(cal);
			}
			nIndex++;
		}
		for(int j = 1; j < MAX_MNT_WEEKS; j++){
			for(int i = 0; i < MAX_WEEK_VALUE; i++){
				mMonthDay[nIndex].bHasCalendar = false;
				mMonthDay[nIndex].bDownDay = false;
				mMonthDay[nIndex].bToday = false;
				if(nDayIdx <= nMaxDay){
					int day = nDayIdx++;
					if((current.get(Calendar.DAY_OF_MONTH) == day)
							&& (current.get(Calendar.MONTH) == month -1)
							&& (current.get(Calendar.YEAR) == year)){
						mMonthDay[nIndex].bToday = true;
					}
					
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, month - 1);
					cal.set(Calendar.DAY_OF_MONTH, day);
					mMonthDay[nIndex].bHasCalendar = this.isCalendar(cal);
				}
				nIndex++;
			}
		}
		
		// The flags are written on the worker thread, so the redraw is requested through mHandler
		// instead of calling invalidate directly.
		Message msg = mHandler.obtainMessage(UPDATE, null);
    	mHandler.sendMessage(msg);
	}
	
	private void clearDownDay(){
		for(int i = 0; i < MONTH_PAGE; i++)
			mMonthDay[i].bDownDay = false;
	}
	
	/**
	 * Builds the 16:00:00 timestamp string for the date and passes it to Datetime.stringToLong,
	 * then sleeps 10 ms on the calling thread, which is the worker's when reached through
	 * updateMonth. The result is false.
	 */
	private boolean isCalendar(Calendar calendar){
		Date date = calendar.getTime();
		date.setHours(16);
		date.setMinutes(0);
		date.setSeconds(0);
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		String sDateTime = formatter.format(date);
		
		Datetime.stringToLong(sDateTime);		
		
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Static, with an explicit view reference; run converts mCalendar's 0-based month to the
	 * 1-based value updateMonth takes.
	 */
	private static class CalendarWorker implements Runnable{
		private ViewCalendarExpress mView = null;
		public CalendarWorker(ViewCalendarExpress view) {
			mView = view;
		}
		
		@Override
		public void run() {
			// Locking on the view makes workers started by quick successive swipes run updateMonth
			// one after another instead of interleaving their writes to mMonthDay.
			synchronized (mView) {
				Calendar cal = mView.mCalendar;
				mView.updateMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
			}
		}
	}
	
	/**
	 * Each call starts a new thread, so a month change never blocks the UI thread on updateMonth's
	 * per-day work.
	 */
	private void startThread(){
		CalendarWorker worker = new CalendarWorker(this);
    	Thread thread = new Thread(worker);
    	thread.start();
	}
	
    /**
     * Created during construction without an explicit Looper, so it delivers on the constructing
     * thread, where invalidate is called for UPDATE.
     */
    private final Handler mHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE:
            	invalidate();
            	break;
            default:
            	break;
            }
    	}    	
    };

}
