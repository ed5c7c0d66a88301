/*
 * Contract for a logger: level-specific message methods, variants that take an exception or an
 * inner message with its cause, key/value and source-tagged messages, and checks that report
 * whether a level is enabled.
 */
package media.icelink;

public interface ILogger {
    void logTrace(String message);
    /**
     * Lets callers test a level before they build a message that may be costly.
     */
    boolean isEnabledFor(LogLevel2 level);
    void logDetailed(String message, String detailedPrefix);
    void logFormatted(String format, String args);
    void debugException(String message, Exception exception);
    void warnException(String message, Exception exception);
    void error(String message);
    void info(String message);
    void logDebug(String message);
    void verbose(String message);
    void warn(String message);
    void warn(String source, String message);
    void logWarnWithCause(String outerMessage, String innerMessage, Exception innerException);
    void logErrorWithCause(String outerMessage, String innerMessage, Exception innerException);
    void logErrorException(String message, Exception exception);
    void logPair(String propertyName, String propertyValue);
    void logMessage(String message, String source);
    boolean isVerboseEnabled();
    boolean isDebugEnabled();
    boolean isWarnEnabled();
    boolean isInfoEnabled();
}
