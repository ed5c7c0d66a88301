package media.icelink;

/**
 * Provides global, static access to logging utilities.
 */
public class Log {
	/**
	 * Shared logger named "FM", used by every static logging method in this class.
	 */
	private static ILogger logger = new AsyncLogger("FM");

	/**
	 * Log a debug message.
	 * 
	 * @param message The message.
	 */
	public static void debug(String message) {
		logger.logTrace(message);
	}

	/**
	 * Log a debug message and exception.
	 * 
	 * @param message The message.
	 * @param exception The exception.
	 */
	public static void debug(String message, Exception exception) {
		logger.logErrorException(message, exception);
	}

	/**
	 * Log an error message.
	 * 
	 * @param message The message.
	 */
	public static void error(String message) {
		logger.error(message);
	}

	/**
	 * Log an error message and exception.
	 * 
	 * @param message The message.
	 * @param exception The exception.
	 */
	public static void error(String message, Exception exception) {
		logger.debugException(message, exception);
	}

	/**
	 * Whether or not debug messages are enabled for the current log level.
	 */
	public static boolean isDebugEnabled() {
		// A message kind is enabled when the current level's value is at or below that kind's
		// value. The next three checks follow the same rule.
		return Log2.getLevel().getValue() <= LogLevel2.Debug.getValue();
	}

	/**
	 * Whether or not info messages are enabled for the current log level.
	 */
	public static boolean isInfoEnabled() {
		return Log2.getLevel().getValue() <= LogLevel2.Info.getValue();
	}

	/**
	 * Whether or not verbose messages are enabled for the current log level.
	 */
	public static boolean isVerboseEnabled() {
		return Log2.getLevel().getValue() <= LogLevel2.Verbose.getValue();
	}

	/**
	 * Whether or not warn messages are enabled for the current log level.
	 */
	public static boolean isWarnEnabled() {
		return Log2.getLevel().getValue() <= LogLevel2.Warn.getValue();
	}

	/**
	 * Gets a logger named after the given <c>Class</c>.
	 * 
	 * @param type The class whose name will be used as the logger name.
	 * @return The logger.
	 */
	public static ILogger getLoggerFor(Class type) {
		// The logger name is the class name produced by ClassNames.getClassName.
		return Log.getLogger(ClassNames.getClassName(type));
	}

	/**
	 * Gets a logger for the given name.
	 * 
	 * @param name The name of the logger.
	 * @return The logger.
	 */
	public static ILogger getLogger(String name) {
		// A new AsyncLogger is created on every call, so repeated calls with the same name return
		// separate objects.
		return new AsyncLogger(name);
	}

	/**
	 * Sets the log level for the given name and gets a logger with that name.
	 * 
	 * @param name The name of the logger.
	 * @param level The level.
	 * @return A logger.
	 */
	public static ILogger getLoggerWithLevel(String name, LogLevel2 level) {
		// The level is registered under the name before the logger is created.
		Log2.setLevelFor(name, level);
		return Log.getLogger(name);
	}

	/**
	 * Log an info message.
	 * 
	 * @param message The message.
	 */
	public static void info(String message) {
		logger.info(message);
	}

	/**
	 * Adds a listener for log output, lowering the global log level to the entry's level if needed.
	 * 
	 * @param entry The log entry to add.
	 */
	public static void configure(LogEntry entry) {
		Log2.addListener(entry);
		// Strict less-than: the global level is only ever lowered here, never raised. An entry
		// whose level value is equal or higher leaves it unchanged.
		if (entry.getLevel().getValue() < Log2.getLevel().getValue()) {
			Log2.setLevel(entry.getLevel());
		}

	}

	/**
	 * Sets the log level.
	 * 
	 * @param level The level.
	 */
	public static void setLevel(LogLevel2 level) {
		Log2.setLevel(level);
	}

	/**
	 * Reset log listeners.
	 * 
	 * @param entry The log entry to add.
	 */
	public static void reset(LogEntry entry) {
		// reset the current log listeners
		Log2.clearListeners();
		// Listeners are cleared first, so entry is added to an empty set. The global level is not
		// restored, because configure only lowers it.
		Log.configure(entry);
	}

	/**
	 * Log a verbose message.
	 * 
	 * @param message The message.
	 */
	public static void verbose(String message) {
		logger.verbose(message);
	}

	/**
	 * Log a warn message.
	 * 
	 * @param message The message.
	 */
	public static void warn(String message) {
		logger.warn(message);
	}

	/**
	 * Log a warn message and exception.
	 * 
	 * @param message The message.
	 * @param exception The exception.
	 */
	public static void warn(String message, Exception exception) {
		logger.warnException(message, exception);
	}
}
