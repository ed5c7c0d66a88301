package fm.icelink.vp9;

import media.icelink.DataBuffer2;
import fm.icelink.vpx.CodecType;
import fm.icelink.vpx.EncoderSettings;
import fm.icelink.vpx.VpxEncoder;

/**
 * A real-time VP9 video encoder.
 */
public class Vp9Encoder extends VpxEncoder
{

	/**
	 * A real-time VP9 video encoder.
	 */
	public Vp9Encoder()
	{
		super(new Vp9Config());

		// Changes a copy, because settings only take effect through setSettings, which keeps them
		// only when the native call returns 0.
		EncoderSettings settings = super.copySettings();

		// Replaces the native config default minQp of -99.
		settings.setMinQp(7);

		super.setSettings(settings);
	}

	/**
	 * Gets the {@link CodecType CodecType} for this {@link Vp9Encoder Vp9Encoder}.
	 * 
	 * @return CodecType
	 * 
	 * Gets the {@link CodecType CodecType} for this {@link Vp9Encoder Vp9Encoder}.
	 */
	@Override
	public CodecType codecType()
	{
		return CodecType.Vp9;
	}

	@Override
	protected boolean isKeyFrame(DataBuffer2 frameBuf)
	{
		return Vp9KeyFrameDetector.isKeyFrame(frameBuf);
	}

	@Override
	public String getDescription()
	{
		return "VP9 Encoder";
	}
}
