package media.icelink;

/**
 * Estimates the delay a receive buffer should add from the delay variation of arriving packets:
 * the variation is smoothed with a gain of 1/16, as RTP interarrival jitter is, and the estimate
 * is three times the smoothed value, in milliseconds.
 */
class BitrateEstimator
{
    private String tag;
    private double jitter;

    public BitrateEstimator(String tag)
    {
        this.tag = tag;
    }

    /**
     * Adds a packet's delay variation (ms); its size does not weigh in.
     */
    public void update(int delayVariation, int size)
    {
        jitter += (Math.abs(delayVariation) - jitter) / 16;
    }

    public long getEstimate()
    {
        return Math.round(jitter * 3);
    }
}
