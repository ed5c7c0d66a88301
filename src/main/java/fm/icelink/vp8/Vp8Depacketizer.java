package fm.icelink.vp8;

import media.icelink.Depacketizer;
import media.icelink.RtpHeader;
import media.icelink.DataBuffer2;

/**
 * Depacketizes VP8 RTP packets.
 */
public class Vp8Depacketizer extends Depacketizer<Vp8Frame>
{
    /**
     * Returns a value indicating whether the specified buffer contains a key frame.
     * @param buffer The buffer.
     * @return true if the specified buffer contains a key frame; otherwise; false.
     */
    @Override
    protected boolean isKeyFrame(DataBuffer2 buffer)
    {
        // The same detector is used by the decoder and encoder, so key-frame decisions match
        // across the pipeline.
        return Vp8KeyFrameDetector.isKeyFrame(buffer);
    }

    @Override
    protected Vp8Frame createFrame(RtpHeader rtpHeader, DataBuffer2 data)
    {
        // Vp8Frame strips the payload descriptor and reads the partition start and completion
        // flags from this packet.
        return new Vp8Frame(rtpHeader, data);
    }

    /**
     * The depacketizer holds nothing that needs releasing.
     */
    @Override
    protected void onDestroy() {}

    /**
     * Creates an VP8 depacketizer.
     */
    public Vp8Depacketizer()
    {
        super(new Vp8Settings());
    }

    /**
     * Gets a description for this class.
     * @return A description for this class.
     */
    @Override
    public String getDescription()
    {
        return "VP8 Depacketizer";
    }
}
