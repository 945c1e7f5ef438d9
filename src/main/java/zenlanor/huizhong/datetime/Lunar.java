package zenlanor.huizhong.datetime;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Chinese lunar date of a Gregorian day. The table covers lunar 1900 (from 1900-01-31) to lunar
 * 2049; outside it every text is empty and there is no festival.
 */
public class Lunar {
	private static final int MIN_YEAR = 1900;
	/** 1900-01-31 00:00 UTC, lunar 1900/1/1. */
	private static final long BASE_MILLIS = -2206396800000L;
	private static final long DAY_MILLIS = 86400000L;
	/**
	 * One entry per lunar year from 1900: bits 15 to 4 are set for months 1 to 12 of 30 days
	 * (29 otherwise), bits 3 to 0 give the leap month (0 for none), bit 16 is set for a leap month
	 * of 30 days.
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
		0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
		0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
		0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
		0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0
	};
	private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
	private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
	private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] NUMBERS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
	private static final String[] TENS = {"初", "十", "廿", "三"};
	/** Festivals as month * 100 + day; New Year's Eve is the last day of the year. */
	private static final int[] FEST_DATES = {101, 115, 505, 707, 815, 909, 1208};
	private static final String[] FEST_NAMES = {"春节", "元宵", "端午", "七夕", "中秋", "重阳", "腊八"};

	private int mYear = 0;
	/** 0 when the date is outside the table. */
	private int mMonth = 0;
	private int mDay = 0;
	private boolean mLeap = false;
	private boolean mLastDay = false;

	/** Only YEAR, MONTH and DAY_OF_MONTH of the calendar are read. */
	public Lunar(Calendar cal) {
		// Rebuilding the day at UTC midnight makes the difference an exact multiple of DAY_MILLIS,
		// whatever the caller's time zone or daylight saving.
		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// BASE_MILLIS is -25537 days from 1970-01-01. For example, 1900-02-01 gives offset 1,
		// which is lunar day 2 of month 1.
		long offset = (utc.getTimeInMillis() - BASE_MILLIS) / DAY_MILLIS;
		if (offset < 0)
			return;

		int year = MIN_YEAR;
		while (offset >= yearDays(year)) {
			offset -= yearDays(year);
			year++;
			// A date after lunar 2049 returns here, leaving mMonth 0.
			if (year >= MIN_YEAR + LUNAR_INFO.length)
				return;
		}
		// New Year's Eve is the last day of the year, whether the twelfth month has 29 or 30 days.
		mLastDay = (offset == yearDays(year) - 1);

		// A leap month comes right after the regular month with the same number.
		int leap = LUNAR_INFO[year - MIN_YEAR] & 0xf;
		int month = 1;
		boolean isLeap = false;
		int days = monthDays(year, month);
		while (offset >= days) {
			offset -= days;
			// After month `leap`, its leap twin is walked before month + 1.
			if (month == leap && !isLeap) {
				isLeap = true;
				days = leapDays(year);
			} else {
				month++;
				isLeap = false;
				days = monthDays(year, month);
			}
		}
		mYear = year;
		mMonth = month;
		// offset counts from 0 and the day from 1.
		mDay = (int) offset + 1;
		mLeap = isLeap;
	}

	private static int yearDays(int year) {
		// Twelve months of at least 29 days, plus one day per 30-day month. For example, 7 long
		// months and a 29-day leap month give 348 + 7 + 29 = 384.
		int sum = 12 * 29;
		// 0x8000 is month 1 and 0x10 is month 12. The loop stops before the leap-month bits.
		for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
			if ((LUNAR_INFO[year - MIN_YEAR] & bit) != 0)
				sum++;
		}
		return sum + leapDays(year);
	}

	private static int leapDays(int year) {
		int info = LUNAR_INFO[year - MIN_YEAR];
		if ((info & 0xf) == 0)
			return 0;
		return (info & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int year, int month) {
		// 0x10000 >> 1 = 0x8000 for month 1, and 0x10000 >> 12 = 0x10 for month 12.
		return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	/** Sexagenary name of the lunar year, e.g. 甲辰 for 2024. */
	public String cyclical() {
		if (mMonth == 0)
			return "";
		// (year - 4) is a multiple of 60 in a 甲子 year such as 1984. For 2024, 2020 % 10 = 0 gives
		// 甲 and 2020 % 12 = 4 gives 辰. Years are at least 1900, so the remainders are never
		// negative.
		return GAN[(mYear - 4) % 10] + ZHI[(mYear - 4) % 12];
	}

	public String animalsYear() {
		if (mMonth == 0)
			return "";
		return ANIMALS[(mYear - 4) % 12];
	}

	/** The lunar festival of the day, or null when there is none. */
	public String lFest() {
		if (mMonth == 0)
			return null;
		// Checked before the leap test, so the last day of the year is always 除夕.
		if (mLastDay)
			return "除夕";
		// A repeated leap month, such as a leap fifth month, gets no festival such as 端午.
		if (mLeap)
			return null;
		for (int i = 0; i < FEST_DATES.length; i++) {
			if (FEST_DATES[i] == mMonth * 100 + mDay)
				return FEST_NAMES[i];
		}
		return null;
	}

	/** Lunar day name, 初一 to 三十. */
	public String getDay() {
		if (mMonth == 0)
			return "";
		// 10 gives 初十, 20 gives 二十 and 30 gives 三十. Otherwise 5 gives 初五, 15 gives 十五 and 21 gives
		// 廿一.
		if (mDay % 10 == 0)
			return (mDay == 10 ? "初" : NUMBERS[mDay / 10]) + "十";
		return TENS[mDay / 10] + NUMBERS[mDay % 10];
	}

	/** Lunar month and day, e.g. 三月初五, with 闰 before a leap month. */
	@Override
	public String toString() {
		if (mMonth == 0)
			return "";
		// Index 0 is month 1. Months 11 and 12 are 冬 and 腊.
		return (mLeap ? "闰" : "") + MONTHS[mMonth - 1] + "月" + getDay();
	}
}
