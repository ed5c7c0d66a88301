/*
 * Declares setters for child nodes, with a freezeCount flag, and for a timestamp.
 */
package media.icelink;

public interface TimedNode {
    void setChildren(boolean freezeCount, TimedNode[] value);
    void setTimestamp2(long value);
}
