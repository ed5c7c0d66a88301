package media.icelink;

/**
 * Base logger that builds a LogRecord with time, tag, level and thread id, and hands it to emit.
 * Each public method passes a fixed level, and that level, not the method name, is what level
 * checks use.
 */
abstract class LoggerBase implements ILogger
{

    /**
     * Initializes a new instance.
     * @param tag The tag.
     */
    public LoggerBase(String tag)
    {
        // The tag is required because isEnabledFor looks up the configured level by tag.
        if (tag == null)
            throw new RuntimeException(new Exception("The tag parameter cannot be null."));
        setTag(tag);
    }

    /**
     * Dispatches the log record.
     * @param record The log record.
     */
    protected static void dispatch(LogRecord record)
    {
        // With no listeners, return before any level lookup.
        if (!Log2.hasListeners())
            return;

        LogLevel2 recordLevel = record.getLevel();
        LogLevel2 sourceLevel = Log2.getLevelFor(record.getSource());
        // A record passes when its level value is at least the value configured for its source; a
        // configured 3 lets through 3 and above. Filtering here goes by the record's source, while
        // isEnabledFor goes by the tag.
        if (sourceLevel.getValue() <= recordLevel.getValue())
        {
            for (LogEntry entry : Log2.getListeners())
                entry.write(record);
        }
    }

    /**
     * Sets the tag.
     * @param value The tag.
     */
    private void setTag(String value)
    {
        tag = value;
    }

    /**
     * Holds the tag.
     */
    private String tag;

    /**
     * Logs a debug message.
     * @param message The message.
     */
    @Override
    public void logTrace(String message)
    {
        log(LogLevel2.Debug, null, message, null);
    }

    /**
     * Logs a debug message.
     * @param message The message.
     * @param cause The cause.
     */
    @Override
    public void logErrorException(String message, Exception cause)
    {
        log(LogLevel2.Debug, null, message, cause);
    }

    /**
     * Logs a debug message.
     * @param source A description of the source.
     * @param message The message.
     */
    @Override
    public void logPair(String source, String message)
    {
        log(LogLevel2.Debug, source, message, null);
    }

    /**
     * Logs a fatal message.
     * @param message The message.
     */
    @Override
    public void logDebug(String message)
    {
        log(LogLevel2.Fatal, null, message, null);
    }

    /**
     * Returns a value indicating whether warning logging is enabled.
     * @return A value indicating whether warning logging is enabled.
     */
    @Override
    public boolean isDebugEnabled()
    {
        return isEnabledFor(LogLevel2.Warn);
    }

    /**
     * Logs an error message.
     * @param message The message.
     */
    @Override
    public void error(String message)
    {
        log(LogLevel2.Error, null, message, null);
    }

    /**
     * Logs an error message.
     * @param source A description of the source.
     * @param message The message.
     */
    @Override
    public void logFormatted(String source, String message)
    {
        log(LogLevel2.Error, source, message, null);
    }

    /**
     * Logs a warning message.
     * @param source A description of the source.
     * @param message The message.
     */
    @Override
    public void logDetailed(String source, String message)
    {
        log(LogLevel2.Warn, source, message, null);
    }

    /**
     * Returns a value indicating whether debug logging is enabled.
     * @return A value indicating whether debug logging is enabled.
     */
    @Override
    public boolean isInfoEnabled()
    {
        return isEnabledFor(LogLevel2.Debug);
    }

    /**
     * Returns a value indicating whether info logging is enabled.
     * @return A value indicating whether info logging is enabled.
     */
    @Override
    public boolean isWarnEnabled()
    {
        return isEnabledFor(LogLevel2.Info);
    }

    /**
     * Logs an information message.
     * @param message The message.
     */
    @Override
    public void info(String message)
    {
        log(LogLevel2.Info, null, message, null);
    }

    /**
     * Returns a value indicating whether logging is enabled for the requested level.
     * @param level The level.
     * @return A value indicating whether logging is enabled for the requested level.
     */
    @Override
    public boolean isEnabledFor(LogLevel2 level)
    {
        // This is the same comparison as dispatch: logging is enabled when the configured value is
        // at most the requested level's value.
        LogLevel2 configuredLevel = Log2.getLevelFor(getTag());
        return configuredLevel.getValue() <= level.getValue();
    }

    /**
     * Logs a debug message.
     * @param source A description of the source.
     * @param message The message.
     * @param cause The cause.
     */
    @Override
    public void logErrorWithCause(String source, String message, Exception cause)
    {
        log(LogLevel2.Debug, source, message, cause);
    }

    /**
     * Logs an error.
     * @param source A description of the source.
     * @param message The message.
     * @param cause The cause.
     */
    @Override
    public void logWarnWithCause(String source, String message, Exception cause)
    {
        log(LogLevel2.Error, source, message, cause);
    }

    /**
     * Logs a warning.
     * @param message The message.
     * @param cause The cause.
     */
    @Override
    public void warnException(String message, Exception cause)
    {
        log(LogLevel2.Warn, null, message, cause);
    }

    /**
     * Logs an error.
     * @param message The message.
     * @param cause The cause.
     */
    @Override
    public void debugException(String message, Exception cause)
    {
        log(LogLevel2.Error, null, message, cause);
    }

    /**
     * Logs a verbose message.
     * @param source A description of the source.
     * @param message The message.
     */
    @Override
    public void logMessage(String source, String message)
    {
        log(LogLevel2.Verbose, source, message, null);
    }

    /**
     * Returns a value indicating whether verbose logging is enabled.
     * @return A value indicating whether verbose logging is enabled.
     */
    @Override
    public boolean isVerboseEnabled()
    {
        return isEnabledFor(LogLevel2.Verbose);
    }

    /**
     * Logs a message at the given level.
     * @param level The level.
     * @param source A description of the source.
     * @param message The message.
     * @param cause The cause.
     */
    protected void log(LogLevel2 level, String source, String message, Exception cause)
    {
        // Time and thread id are taken on the calling thread, at the moment of the call.
        emit(new LogRecord(DateUtil.now(), getTag(), source, level, message, cause, BackgroundWorker.currentThreadId()));
    }

    /**
     * Emits the log record.
     * @param record The log record.
     */
    protected abstract void emit(LogRecord record);

    public String getTag()
    {
        return tag;
    }

    /**
     * Logs a verbose message.
     * @param message The message.
     */
    @Override
    public void verbose(String message)
    {
        log(LogLevel2.Verbose, null, message, null);
    }

    /**
     * Logs a warning.
     * @param message The message.
     */
    @Override
    public void warn(String message)
    {
        log(LogLevel2.Warn, null, message, null);
    }

    public void warn(String source, String message)
    {
        log(LogLevel2.Warn, source, message, null);
    }
}
