package media.icelink;

/**
 * Audio sample helpers: 16-bit PCM samples, little-endian as this library's PCM buffers are.
 */
public class DelayCalculator {

    /**
     * Writes the sample as two little-endian bytes at the given offset.
     */
    public static void writeShort(short value, byte[] data, int offset) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    /**
     * Reads the signed sample from the two little-endian bytes at the given offset.
     */
    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] << 8));
    }

    /**
     * Milliseconds of 16-bit PCM that the given number of bytes holds in the given format.
     */
    public static int computeDuration(int byteLength, AudioCodecFormat format) {
        return (int) ((long) byteLength * 1000 / ((long) format.getClockRate() * format.getChannelCount() * 2));
    }

    /**
     * The length in bytes that 16-bit PCM of the given length has once its channel count goes from
     * sourceChannels to targetChannels.
     */
    public static int scaleLength(int byteLength, int sourceChannels, int targetChannels) {
        return byteLength / (2 * sourceChannels) * 2 * targetChannels;
    }

    /**
     * Copies the 16-bit samples of source into target (in each buffer's own byte order), changing the number of interleaved channels:
     * each target channel takes the source channel of the same index, and channels that the source
     * lacks take the average of all source channels (so mono goes to every channel of stereo, and
     * stereo to mono is the average of left and right). Target is sized by scaleLength.
     */
    public static void rescaleTimestamps(DataBuffer2 source, int sourceChannels, DataBuffer2 target, int targetChannels) {
        int frames = source.getLength() / (2 * sourceChannels);
        for (int f = 0; f < frames; f++) {
            int inFrame = f * 2 * sourceChannels;
            int sum = 0;
            for (int c = 0; c < sourceChannels; c++) {
                sum += source.getSignedShortAt(inFrame + 2 * c);
            }
            for (int c = 0; c < targetChannels; c++) {
                int sample = (sourceChannels == targetChannels || (c < sourceChannels && targetChannels > 1))
                        ? source.getSignedShortAt(inFrame + 2 * c) : sum / sourceChannels;
                target.writeShortAt(sample, (f * targetChannels + c) * 2);
            }
        }
    }

    /**
     * The length in bytes of 16-bit PCM that lasts the given number of milliseconds in the given format.
     */
    public static int forDuration(int durationMs, AudioCodecFormat format) {
        return (int) ((long) durationMs * format.getClockRate() / 1000) * format.getChannelCount() * 2;
    }
}
