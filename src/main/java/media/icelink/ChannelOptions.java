/*
 * Holds channel options: a maximum queue size that defaults to 100, and an enabled flag that
 * starts false.
 */
package media.icelink;

public class ChannelOptions {
    private int maxQueueSize;
    private boolean enabled;

    public ChannelOptions() {
        maxQueueSize = 100;
    }

    public int getMaxQueueSize() { return maxQueueSize; }

    public boolean isEnabled() { return enabled; }
}
