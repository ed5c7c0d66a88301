package fm.icelink.vp9;

import media.icelink.DataBuffer2;
import fm.icelink.vpx.CodecType;
import fm.icelink.vpx.VpxDecoder;

/**
 * A real-time VP9 video decoder.
 */
public class Vp9Decoder extends VpxDecoder
{

	/**
	 * A real-time VP9 video decoder.
	 */
	public Vp9Decoder()
	{
		// Hands the base class a VP9 input format; VpxDecoder always sets I420 as the output.
		super(new Vp9Config());
	}

	/**
	 * Gets the {@link CodecType CodecType} for this {@link Vp9Decoder Vp9Decoder}.
	 * 
	 * @return CodecType
	 * 
	 * Gets the {@link CodecType CodecType} for this {@link Vp9Decoder Vp9Decoder}.
	 */
	@Override
	public CodecType codecType()
	{
		return CodecType.Vp9;
	}

	/**
	 * Uses the same detector as the depacketizer and encoder, so all three judge key frames alike.
	 */
	@Override
	protected boolean isKeyFrame(DataBuffer2 frameBuf)
	{
		return Vp9KeyFrameDetector.isKeyFrame(frameBuf);
	}

	@Override
	public String getDescription()
	{
		return "VP9 Decoder";
	}

}
