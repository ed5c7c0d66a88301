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
}
