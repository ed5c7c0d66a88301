package media.icelink;

/**
 * One missing sequence number in JitterBuffer2. It becomes due for a retransmission request
 * (RFC 4585 generic NACK) once it has been missing for the adaptive delay, and due again only
 * after the buffer's delay has passed since the last request. Times are in ticks, delays in
 * milliseconds.
 */
class Gap
{
    private long start;
    private long firstSeen = -1;
    private long lastRequested = -1;

    public Gap(long start)
    {
        this.start = start;
    }

    public long getStart()
    {
        return start;
    }

    public boolean isDue(long nowTicks, long adaptiveDelay, long delay)
    {
        if (firstSeen == -1)
        {
            firstSeen = nowTicks;
        }
        if (lastRequested == -1)
        {
            return nowTicks - firstSeen >= adaptiveDelay * TimeUnits.getTicksPerMillisecond();
        }
        return nowTicks - lastRequested >= delay * TimeUnits.getTicksPerMillisecond();
    }

    public void markRecovered(long nowTicks)
    {
        lastRequested = nowTicks;
    }
}
