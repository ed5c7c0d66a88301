package media.icelink;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers. Ticks count 100-nanosecond intervals since 0001-01-01 00:00 UTC.
 */
public class DateUtil {

    private static final long EPOCH_TICKS = 621355968000000000L;

    public static Date now() {
        return new Date();
    }

    public static Date getUtcNow() {
        return new Date();
    }

    /**
     * Creates the UTC date of the given components (month 1 to 12).
     */
    public static Date create(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }

    public static long getTicks(Date date) {
        return EPOCH_TICKS + date.getTime() * TimeUnits.getTicksPerMillisecond();
    }
}
