package fm.icelink.vpx;

import media.icelink.DecoderBase;
import media.icelink.EventArgs;
import media.icelink.MediaBuffer;
import media.icelink.Strings;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;

/**
 * A base class for VP8/VP9 video decoders.
 */
public abstract class VpxDecoder extends DecoderBase
{

	/**
	 * Gets the {@link CodecType CodecType} for this {@link VpxDecoder VpxDecoder}.
	 * 
	 * @return CodecType
	 * 
	 * Gets the {@link CodecType CodecType} for this {@link VpxDecoder VpxDecoder}.
	 */
	public abstract CodecType codecType();
	
	private Native nativeDecoder;
	
	/**
	 * A base class for VP8/VP9 video decoders.
	 *
	 * @param inputFormat The decoder input format.
	 */
	public VpxDecoder(VideoFormat inputFormat)
	{
		// The output is always I420, whatever the codec.
		super(inputFormat, VideoFormat.createI420());
		
		// The decoder passes false here and the encoder passes true to the same Native type.
		nativeDecoder = new Native(false);

		// Calls the abstract codecType() from the constructor, so an override must not depend on
		// subclass fields. The VP9 override returns a constant.
		nativeDecoder.setCodecType(codecType());
	}
	
	@Override
	protected void onDestroy()
	{
		// The field is nulled, so processFrame and needsKeyframe must not run after destroy.
		nativeDecoder.destroy();
		nativeDecoder = null;
	}
	
	/**
	 * Gets a value indicating whether or not keyframe is currently needed.
	 * 
	 * @return Boolean
	 * 
	 * Gets a value indicating whether or not keyframe is currently needed.
	 */
	public boolean needsKeyframe()
	{
		return nativeDecoder.isKeyFrameNeeded();
	}

	@Override
	protected void processFrame(EventArgs args, VideoFrame frame)
	{
		super.processFrame(args, frame);
		
		// While paused, the frame reaches the base class but is not decoded and no key frame is
		// requested.
		if (!super.isPaused())
		{
			VideoFrame output = nativeDecoder.decode(frame, super.getOutputFormat());

			if (output != null)
			{
				args.setFrame(output);
				raiseFrame(args);
				
				output.getFirstBuffer().asBuffer();
			}
			
			// Checked after every unpaused frame, even one that produced output. A request is
			// raised on each frame for as long as the native decoder reports a key frame is
			// needed.
			if (needsKeyframe())
				super.raiseKeyFrameRequest(Strings.concat(getLabel(), " needs a keyframe."));
		}
		
	}


}
