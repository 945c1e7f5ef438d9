package zenlanor.huizhong.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text helpers.
 */
public class Datetime {

	/** Formats the time in milliseconds with the given pattern, e.g. "yyyy/MM/dd". */
	public static String longToDateString(String pattern, long millis) {
		// Uses the default locale and time zone. A new format is made on each call because
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** Parses "yyyy-MM-dd HH:mm:ss" into milliseconds; -1 when the text does not parse. */
	public static long stringToLong(String dateTime) {
		try {
			// The text is read in the device's time zone. parse(String) ignores text after the
			// seconds.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}
}
