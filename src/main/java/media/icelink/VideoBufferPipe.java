package media.icelink;

public class VideoBufferPipe extends FormatPipe {

    /** 
     * Initializes a new instance of the VideoBufferPipe class.
     * @param formatKey Format to enforce.
    */
    public VideoBufferPipe(RtpCodecInfo formatKey) {
        super(formatKey);
    }

    /** 
     * Initializes a new instance of the VideoBufferPipe class.
     * @param formatKey Format to enforce.
     * @param fallbackFormatKey Format to fallback to.
    */
    public VideoBufferPipe(RtpCodecInfo formatKey, RtpCodecInfo fallbackFormatKey) {
        super(formatKey, fallbackFormatKey);
    }

    @Override
    protected void processFrame(AudioFrame from, DelayedStream to) {
        DataBuffer2[] data = to.getDataBuffers();
        // The section gets one RTP header slot per data buffer, so both array lengths match. Every
        // slot starts null.
        DelayedStream item = new MediaSection(data, to.getFormat(), new RtpHeader[ArrayLengths.objectArrayLength(data)]);
        // The buffer is tagged with this pipe's output format before it is added and raised.
        item.setFormat(super.getOutputFormat());
        from.addBuffer(item);
        raiseFrame(from);
    }

    @Override
    protected void onDestroy() {
    }

}
