package media.icelink;

import java.util.Date;

/**
 * Represents an entry in the log.
 */
public class LogRecord {

	/**
	 * The exception of the record.
	 */
	private Exception exception;
	public Exception getException() { return exception; }
	public void setException(Exception value) { exception = value; }

	/**
	 * The log level of the record.
	 */
	private LogLevel2 level;
	public LogLevel2 getLevel() { return level; }
	public void setLevel(LogLevel2 value) { level = value; }

	/**
	 * The message of the record.
	 */
	private String message;
	public String getMessage() { return message; }
	public void setMessage(String value) { message = value; }

	/**
	 * The tag of the record.
	 */
	private String tag;
	public String getTag() { return tag; }
	public void setTag(String value) { tag = value; }

	/**
	 * The source of the record.
	 */
	private String source;
	public String getSource() { return source; }
	public void setSource(String value) { source = value; }

	/**
	 * The sequence of the record.
	 */
	private long sequence;
	public long getSequence() { return sequence; }
	public void setSequence(long value) { sequence = value; }

	/**
	 * The time of the record.
	 */
	private Date time = new Date();
	/**
	 * The time of the record.
	 * @return The time of the record.
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * The time of the record.
	 * @param value The time of the record.
	 */
	public void setTime(Date value) {
		time = value;
	}

	/**
	 * Converts the log record to string.
	 */
	@Override
	public String toString() {
		// The layout is process id, a constant "0", sequence, level, source, tag, time and
		// message. A null source or tag prints as "-", while a null message is passed through as
		// is.
		String line = Format.format("[{0}][{1}][{2}] {3} [{4}][{5}] {6} {7}", new Object[] { LogEntry.getProcessId(), "0", LongStrings.toText(getSequence()), LogEntry.formatLevel(getLevel()), getSource() == null ? "-" : getSource(), getTag() != null ? getTag() : "-", LogEntry.formatTime(getTime()), getMessage() });
		// The exception text goes on its own line and only when an exception is set, so records
		// without one stay single-line.
		if (getException() != null) {
			line = Format.concat(line, Format.format("\n{0}", getException().toString()));
		}
		return line;
	}

	private LogRecord() {
	}

	/**
	 * Creates a log record.
	 */
	public LogRecord(Date time, String source, String tag, LogLevel2 level, String message, Exception exception, long sequence) {
		setTime(time);
		setSource(source);
		setTag(tag);
		setLevel(level);
		setMessage(message);
		setException(exception);
		setSequence(sequence);
	}
}
