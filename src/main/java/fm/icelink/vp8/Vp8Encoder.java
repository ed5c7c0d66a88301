package fm.icelink.vp8;

import media.icelink.DataBuffer2;
import fm.icelink.vpx.CodecType;
import fm.icelink.vpx.VpxEncoder;

/**
 * Encodes VP8 video.
 */
public class Vp8Encoder extends VpxEncoder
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
        // The detector checks the frame header bytes, so encoded output and decoded input are
        // judged the same way.
        return Vp8KeyFrameDetector.isKeyFrame(buffer);
    }

    /**
     * Creates a VP8 encoder.
     */
    public Vp8Encoder()
    {
        // A new Vp8Settings instance carries the VP8 video format to the base encoder.
        super(new Vp8Settings());
    }

    /**
     * Gets a description for this class.
     * @return A description for this class.
     */
    @Override
    public String getDescription()
    {
        return "VP8 Encoder";
    }
}
