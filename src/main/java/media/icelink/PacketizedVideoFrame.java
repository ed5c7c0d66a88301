package media.icelink;

/**
 * A video buffer of RTP payloads: one data buffer and one RTP header for each packet of an encoded frame.
 */
public class PacketizedVideoFrame extends VideoFrame {

    private PacketizedVideoFrame() {
    }

    @Override
    protected VideoFrame createEmpty() {
        return new PacketizedVideoFrame();
    }

    public PacketizedVideoFrame(int width, int height, DataBuffer2[] buffers, VideoFormat format, RtpHeader[] headers) {
        super(width, height, buffers, format);
        // The headers are set only after the base constructor has stored the buffers and format.
        super.setChannels(headers);
    }
}
