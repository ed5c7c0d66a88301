package fm.icelink.vp8;

import media.icelink.DataBuffer2;
import fm.icelink.vpx.CodecType;
import fm.icelink.vpx.VpxDecoder;

/**
 * Decodes VP8 video.
 */
public class Vp8Decoder extends VpxDecoder
{
    @Override
    public CodecType codecType()
    {
        return CodecType.Vp8;
    }

    /**
     * Returns a value indicating whether the specified buffer contains a key frame.
     * @param buffer The buffer.
     * @return true if the specified buffer contains a key frame; otherwise, false.
     */
    @Override
    protected boolean isKeyFrame(DataBuffer2 buffer)
    {
        // Decoder, encoder and depacketizer share Vp8KeyFrameDetector, so all three agree on what
        // counts as a key frame.
        return Vp8KeyFrameDetector.isKeyFrame(buffer);
    }

    /**
     * Creates a VP8 decoder.
     */
    public Vp8Decoder()
    {
        // A new Vp8Settings instance carries the VP8 video format to the base decoder.
        super(new Vp8Settings());
    }

    /**
     * Gets a description for this class.
     * @return A description for this class.
     */
    @Override
    public String getDescription()
    {
        return "VP8 Decoder";
    }
}
