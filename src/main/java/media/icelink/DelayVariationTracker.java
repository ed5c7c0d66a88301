/*
 * Measures how far the spacing between two consecutive arrivals departs from the spacing their
 * values imply, keeping only the previous pair between calls. estimateDelay converts the tick
 * difference from computeDelta to milliseconds.
 */
package media.icelink;

class DelayVariationTracker {

    private long lastTimestamp = -1;
    private long lastValue = -1;

    private int interval;

    public DelayVariationTracker(int timestampInterval) {
        interval = timestampInterval;
    }

    public int estimateDelay(long value, long timestamp) {
        long delta = computeDelta(value, timestamp);
        return (int)(delta / TimeUnits.getTicksPerMillisecond());
    }

    public long computeDelta(long value, long timestamp) {
        // The first call only records the pair and returns 0. Note that lastTimestamp stores value
        // and lastValue stores timestamp.
        if (lastTimestamp == -1) {
            lastTimestamp = value;
            lastValue = timestamp;
            return 0;
        }
        // A value that goes backwards returns -1 and leaves the stored pair unchanged.
        if (value < lastTimestamp) {
            return -1;
        }

        // Treats interval as value units per second; for example, with interval 90000 a value step
        // of 3000 is one thirtieth of a second in ticks.
        long spacing = (value - lastTimestamp) * TimeUnits.getTicksPerSecond() / interval;
        long vd = timestamp - lastValue;

        lastTimestamp = value;
        lastValue = timestamp;

        // difference between the spacing of the values and the spacing of their timestamps
        return vd - spacing;
    }

}
