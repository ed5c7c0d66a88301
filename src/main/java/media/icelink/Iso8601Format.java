/*
 * Turns a Date into text of the form year-month-dayThour:minute:second.millisZ by reading each
 * field through DateFields, formatting it as an integer string and left-padding it with zeros to a
 * fixed width.
 */
package media.icelink;

import java.util.Date;

/**
 * Formats dates as zero-padded ISO 8601 timestamps.
 */
public class Iso8601Format {

	public static String format(Date date) {
		String year = IntegerFormatter.format(DateFields.getYear(date));
		String month = IntegerFormatter.format(DateFields.getMonth(date));
		String day = IntegerFormatter.format(DateFields.getDay(date));
		String hour = IntegerFormatter.format(DateFields.getHour(date));
		String minute = IntegerFormatter.format(DateFields.getMinute(date));
		String second = IntegerFormatter.format(DateFields.getSecond(date));
		String millisecond = IntegerFormatter.format(DateFields.getMillisecond(date));

		// Each pass prepends one zero until the minimum width is reached, so year 987 becomes
		// "0987" and month 7 becomes "07"; longer values are kept whole, never cut.
		while (Format.length(year) < 4) {
			year = Format.concat("0", year);
		}
		while (Format.length(month) < 2) {
			month = Format.concat("0", month);
		}
		while (Format.length(day) < 2) {
			day = Format.concat("0", day);
		}
		while (Format.length(hour) < 2) {
			hour = Format.concat("0", hour);
		}
		while (Format.length(minute) < 2) {
			minute = Format.concat("0", minute);
		}
		while (Format.length(second) < 2) {
			second = Format.concat("0", second);
		}
		// Milliseconds pad to three digits: 5 becomes "005", 50 becomes "050".
		while (Format.length(millisecond) < 3) {
			millisecond = Format.concat("0", millisecond);
		}

		// The trailing Z is fixed text in the pattern, not taken from the date.
		return Format.format("{0}-{1}-{2}T{3}:{4}:{5}.{6}Z", new Object[] { year, month, day, hour, minute, second, millisecond });
	}
}
