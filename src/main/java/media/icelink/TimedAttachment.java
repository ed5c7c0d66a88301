package media.icelink;

/**
 * A control frame that carries a timestamp; pipes stamp untimed ones (0) with the time of their last frame.
 */
public interface TimedAttachment
{
    long getTimestamp();

    void setTimestamp(long value);
}
