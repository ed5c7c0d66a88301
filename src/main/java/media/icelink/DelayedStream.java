package media.icelink;

/**
 * A buffer of audio data in one audio format (RtpCodecInfo), e.g. 16-bit PCM samples or the
 * encoded bytes of a codec.
 */
public class DelayedStream extends MediaBuffer<RtpCodecInfo, DelayedStream> {

    protected DelayedStream() {
    }

    public DelayedStream(DataBuffer2 dataBuffer, RtpCodecInfo format) {
        super(dataBuffer, format);
    }

    public DelayedStream(DataBuffer2[] dataBuffers, RtpCodecInfo format) {
        super(dataBuffers, format);
    }

    /**
     * The (first) data buffer of this audio buffer.
     */
    public DataBuffer2 getDataBuffer() {
        return getFirstBuffer();
    }

    /**
     * The data buffers of this audio buffer.
     */
    public DataBuffer2[] getDataBuffers() {
        return getBuffers();
    }

    /**
     * Scales the 16-bit samples of the data buffers by the factor (1 keeps them), clamped to the 16-bit range.
     */
    public void setScaleFactor(double factor) {
        for (DataBuffer2 buffer : getBuffers()) {
            for (int i = 0; i + 1 < buffer.getLength(); i += 2) {
                int sample = (int) Math.round(buffer.getSignedShortAt(i) * factor);
                buffer.writeShortAt(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)), i);
            }
        }
    }

    /**
     * The level of the 16-bit samples, from 0 (silence) to 1 (full scale): their peak.
     */
    public double getVolume() {
        int peak = 0;
        for (DataBuffer2 buffer : getBuffers()) {
            for (int i = 0; i + 1 < buffer.getLength(); i += 2) {
                peak = Math.max(peak, Math.abs(buffer.getSignedShortAt(i)));
            }
        }
        return Math.min(1d, peak / (double) Short.MAX_VALUE);
    }

    private boolean delayed;

    /**
     * Marks this buffer as the silence that fills a gap before a late frame.
     */
    public void setDelayed(boolean value) {
        delayed = value;
    }

    @Override
    public boolean isValid() {
        return getBuffers() != null && getFormat() != null;
    }

    @Override
    protected DelayedStream createEmpty() {
        return new DelayedStream();
    }
}
