package media.icelink;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A log listener registered through {@link Log#configure}: receives every record at or above its
 * level. Also formats the parts of a record's text line.
 */
public abstract class LogEntry {

    private final LogLevel2 level;

    protected LogEntry(LogLevel2 level) {
        this.level = level;
    }

    public LogLevel2 getLevel() {
        return this.level;
    }

    /**
     * Receives one log record.
     */
    public abstract void write(LogRecord record);

    /**
     * Gets the id of this process.
     */
    public static String getProcessId() {
        return LongStrings.toText(ProcessHandle.current().pid());
    }

    /**
     * Gets the level as a fixed-width upper-case word.
     */
    public static String formatLevel(LogLevel2 level) {
        return String.format(Locale.ROOT, "%-7s", level.toString().toUpperCase(Locale.ROOT));
    }

    /**
     * Gets the time as UTC ISO 8601 text with milliseconds.
     */
    public static String formatTime(Date time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }
}
