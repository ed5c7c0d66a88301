package media.icelink;

/**
 * Arithmetic on RTP timestamps.
 */
class TimestampMath
{
    /**
     * An RTP timestamp difference in milliseconds at the given clock rate.
     */
    public static int toMilliseconds(int timestampDelta, int clockRate)
    {
        return (int)((long)timestampDelta * TimeUnits.getMillisecondsPerSecond() / clockRate);
    }
}
