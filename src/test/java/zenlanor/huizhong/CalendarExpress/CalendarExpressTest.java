/*
 * Starts the CalendarExpress activity under Robolectric and drives its ViewCalendarExpress
 * directly. Text output is captured by drawing onto a Canvas whose drawText only records its
 * strings. Gestures are synthetic touch events dispatched to the view, and results are read back
 * from the view's calendar or from its log. The tests cover the opening month with its lunar and
 * zodiac lines, the minute-tick receiver, the festival names of a known month, month paging by
 * swipe, tapping a day, and the clock-face lookup.
 */
package zenlanor.huizhong.CalendarExpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.datetime.Lunar;

@RunWith(RobolectricTestRunner.class)
public class CalendarExpressTest {
	private ViewCalendarExpress mView;

	@Before
	public void setUp() {
		CalendarExpress activity = Robolectric.setupActivity(CalendarExpress.class);
		mView = (ViewCalendarExpress) activity.findViewById(R.id.id_ViewCalendarExpress);
	}

	/** Draws the view and returns the texts it drew. */
	private List<String> drawnTexts() {
		final List<String> texts = new ArrayList<String>();
		// A real 480x800 bitmap gives the view a full canvas to draw on. Only drawText is
		// overridden, so all other drawing still happens.
		mView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are both 0, and meta state is 0.
		mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Returns year times 100 plus the 1-based month. For example, February 2024 gives 2024 * 100 +
	 * 1 + 1 = 202402, because Calendar.MONTH counts from 0.
	 */
	private int swipe(Calendar from, float dx) {
		mView.setCalendar(from);
		// A horizontal drag from (200, 300). The tests show that a negative dx goes to the next
		// month and a positive dx goes to the previous one.
		touch(MotionEvent.ACTION_DOWN, 200, 300);
		touch(MotionEvent.ACTION_UP, 200 + dx, 300);
		return mView.getCalendar().get(Calendar.YEAR) * 100 + mView.getCalendar().get(Calendar.MONTH) + 1;
	}

	@Test
	public void opensOnTodayWithLunarLineZodiacYearAndFestivals() {
		Calendar today = Calendar.getInstance();
		// Only the month is compared, so the test does not depend on the exact moment the activity
		// read the clock.
		assertEquals(today.get(Calendar.MONTH), mView.getCalendar().get(Calendar.MONTH));
		Lunar lunar = new Lunar(today);
		List<String> texts = drawnTexts();
		assertTrue(texts.contains(lunar.toString()));
		// The year line is the cyclical year name, the year character, then the zodiac animal in
		// brackets.
		assertTrue(texts.contains(lunar.cyclical() + "年【" + lunar.animalsYear() + "年】"));
		// The clock is redrawn on every minute tick.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());

		mView.setCalendar(new GregorianCalendar(2024, Calendar.FEBRUARY, 1));
		// The February 2024 page shows its "2024/2" title and the lunar New Year festival names
		// that fall in it.
		assertTrue(drawnTexts().containsAll(Arrays.asList("2024/2", "除夕", "春节", "初二", "元宵")));
	}

	@Test
	public void swipesPageOneMonthEvenFromA31st() {
		// 31 January has no match in February, yet the page must land on February 2024 and not
		// spill into March. 31 March going back and 31 December going forward into 2025 test the
		// same thing.
		assertEquals(202402, swipe(new GregorianCalendar(2024, Calendar.JANUARY, 31), -100));
		assertEquals(202402, swipe(new GregorianCalendar(2024, Calendar.MARCH, 31), 100));
		assertEquals(202501, swipe(new GregorianCalendar(2024, Calendar.DECEMBER, 31), -100));
	}

	@Test
	public void tapOnADayHandsOnThatDate() {
		mView.setCalendar(new GregorianCalendar(2024, Calendar.FEBRUARY, 1));
		// February 2024 starts on a Thursday (column 4), so row 2 column 4 is the 8th.
		Rect grid = mView.mRectDetail;
		// The half offsets put the touch in the centre of the cell, not on a grid line.
		float x = grid.left + 4.5f * grid.width() / 7;
		float y = grid.top + 2.5f * grid.height() / 7;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// The view logs the date it hands on, so the newest entry under its tag shows which day
		// the tap picked.
		String last = ShadowLog.getLogsForTag("ViewCalendarExpress").get(
				ShadowLog.getLogsForTag("ViewCalendarExpress").size() - 1).msg;
		assertTrue(last, last.startsWith("startDetailActivity(), date: Thu Feb 08"));
	}

	@Test
	public void everyClockFaceIndexGivesADrawable() {
		// Index 2 has its own face. 3 and the out-of-range -1 both fall back to the default
		// drawable.
		assertEquals(R.drawable.clockbg2, CalendarSettingConfig.getClockBG(2));
		assertEquals(R.drawable.clockbg, CalendarSettingConfig.getClockBG(3));
		assertEquals(R.drawable.clockbg, CalendarSettingConfig.getClockBG(-1));
	}
}
