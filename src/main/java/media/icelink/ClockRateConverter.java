package media.icelink;

/**
 * Resamples interleaved 16-bit PCM (in each buffer's own byte order) from one clock rate to another by linear
 * interpolation between neighbouring samples of each channel.
 */
public class ClockRateConverter {

    private final int sourceClockRate;
    private final int targetClockRate;
    private final int channelCount;

    public ClockRateConverter(int sourceClockRate, int targetClockRate, int channelCount) {
        this.sourceClockRate = sourceClockRate;
        this.targetClockRate = targetClockRate;
        this.channelCount = channelCount;
    }

    /**
     * The length in bytes that the source buffer has once resampled.
     */
    public int convert(DataBuffer2 source) {
        long frames = source.getLength() / (2 * channelCount);
        return (int) (frames * targetClockRate / sourceClockRate) * 2 * channelCount;
    }

    /**
     * Resamples source into target, which must be at least convert(source) long. Returns false,
     * writing nothing, when target is too short or source holds a partial sample frame.
     */
    public boolean convertInto(DataBuffer2 source, DataBuffer2 target) {
        int frameSize = 2 * channelCount;
        int targetLength = convert(source);
        if (source.getLength() % frameSize != 0 || target.getLength() < targetLength) {
            return false;
        }
        int sourceFrames = source.getLength() / frameSize;
        int targetFrames = targetLength / frameSize;
        for (int f = 0; f < targetFrames; f++) {
            long scaled = (long) f * sourceClockRate;
            int index = (int) (scaled / targetClockRate);
            double fraction = (double) (scaled % targetClockRate) / targetClockRate;
            int next = Math.min(index + 1, sourceFrames - 1);
            for (int c = 0; c < channelCount; c++) {
                int a = source.getSignedShortAt(index * frameSize + 2 * c);
                int b = source.getSignedShortAt(next * frameSize + 2 * c);
                target.writeShortAt((int) Math.round(a + (b - a) * fraction), f * frameSize + 2 * c);
            }
        }
        return true;
    }
}
