package media.icelink;

/**
 * The level of a log message, from the most detailed to the most severe.
 */
public enum LogLevel2 {
    Verbose(0),
    Debug(1),
    Info(2),
    Warn(3),
    Error(4),
    Fatal(5);

    private final int value;

    LogLevel2(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
