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

    @Override
    public boolean isValid() {
        return getBuffers() != null && getFormat() != null;
    }

    @Override
    protected DelayedStream createEmpty() {
        return new DelayedStream();
    }
}
