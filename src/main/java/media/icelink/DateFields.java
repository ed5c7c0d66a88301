package media.icelink;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The UTC components of a date (month 1 to 12).
 */
public class DateFields {

    private static Calendar utc(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        return calendar;
    }

    public static int getYear(Date date) { return utc(date).get(Calendar.YEAR); }

    public static int getMonth(Date date) { return utc(date).get(Calendar.MONTH) + 1; }

    public static int getDay(Date date) { return utc(date).get(Calendar.DAY_OF_MONTH); }

    public static int getHour(Date date) { return utc(date).get(Calendar.HOUR_OF_DAY); }

    public static int getMinute(Date date) { return utc(date).get(Calendar.MINUTE); }

    public static int getSecond(Date date) { return utc(date).get(Calendar.SECOND); }

    public static int getMillisecond(Date date) { return utc(date).get(Calendar.MILLISECOND); }

    /**
     * Creates the UTC date of the given components.
     */
    public static Date fromComponents(int year, int month, int day, int hour, int minute, int second) {
        return DateUtil.create(year, month, day, hour, minute, second);
    }

    /**
     * The date that stands for "no date": the start of the Unix epoch.
     */
    public static Date getDefaultValue() {
        return new Date(0);
    }
}
