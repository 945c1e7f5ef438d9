/*
 * Checks that Lunar turns a Gregorian date into lunar month-and-day text, a cyclical year with its
 * animal, and festival names. Dates past either end of its table give empty text and no festival.
 */
package zenlanor.huizhong.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.GregorianCalendar;

import org.junit.Test;

public class LunarTest {
	private static Lunar lunar(int year, int month, int day) {
		// Takes a month from 1 to 12 and subtracts one, since GregorianCalendar counts months from
		// zero.
		return new Lunar(new GregorianCalendar(year, month - 1, day));
	}

	@Test
	public void knownDatesAcrossTheTable() {
		Lunar first = lunar(1900, 1, 31);
		assertEquals("正月初一", first.toString());
		assertEquals("庚子鼠", first.cyclical() + first.animalsYear());
		assertEquals("八月十五", lunar(1985, 9, 29).toString());
		assertEquals("闰二月初一", lunar(2023, 3, 22).toString());
		assertEquals("闰四月廿九", lunar(2020, 6, 20).toString());
	}

	@Test
	public void newYearAndFestivals() {
		// The eve still belongs to the outgoing year; the year name and animal change only on the
		// next day.
		Lunar eve = lunar(2024, 2, 9);
		assertEquals("除夕", eve.lFest());
		assertEquals("癸卯兔", eve.cyclical() + eve.animalsYear());
		Lunar newYear = lunar(2024, 2, 10);
		assertEquals("春节", newYear.lFest());
		assertEquals("甲辰龙", newYear.cyclical() + newYear.animalsYear());
		// The last day of the table, in a 29-day twelfth month.
		assertEquals("腊月廿九", lunar(2050, 1, 22).toString());
		assertEquals("除夕", lunar(2050, 1, 22).lFest());
		assertEquals("中秋", lunar(2024, 9, 17).lFest());
		assertNull(lunar(2024, 9, 18).lFest());
		assertEquals("十六", lunar(2024, 9, 18).getDay());
		// A leap month has no festivals of its own.
		assertNull(lunar(2023, 3, 22).lFest());
	}

	@Test
	public void outsideTheTableIsEmpty() {
		// The day before the table's first date, the day after its last, and a date far beyond it.
		for (Lunar l : new Lunar[] {lunar(1900, 1, 30), lunar(2050, 1, 23), lunar(3000, 5, 1)}) {
			assertEquals("", l.toString());
			assertEquals("", l.getDay());
			assertNull(l.lFest());
		}
	}
}
