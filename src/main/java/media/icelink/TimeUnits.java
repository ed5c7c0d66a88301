package media.icelink;

/**
 * Time unit constants. A tick is 100 nanoseconds.
 */
public class TimeUnits {

    public static int getTicksPerSecond() { return 10000000; }

    public static int ticksPerSecond() { return getTicksPerSecond(); }

    public static int getTicksPerMillisecond() { return 10000; }

    public static int nanosecondsPerTick() { return 100; }

    public static int getMillisecondsPerSecond() { return 1000; }

    public static int getMillisScale() { return getMillisecondsPerSecond(); }

    /**
     * One media frame (the usual 20 ms RTP packetization time) in the milliseconds that the
     * jitter buffers' delays are kept in.
     */
    public static int getFrameTicks() { return 20; }
}
