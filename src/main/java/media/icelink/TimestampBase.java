package media.icelink;

/**
 * Converts 64-bit NTP timestamps (seconds and 1/2^32 fractions since 1900) to ticks after a base.
 */
class TimestampBase
{
    private long base;

    public TimestampBase(long base)
    {
        this.base = base;
    }

    public long convert(long ntpTimestamp)
    {
        long seconds = ntpTimestamp >>> 32;
        long fraction = ntpTimestamp & 0xFFFFFFFFL;
        return seconds * TimeUnits.getTicksPerSecond() + ((fraction * TimeUnits.getTicksPerSecond()) >>> 32) - base;
    }
}
