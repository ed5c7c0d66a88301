package fm.icelink.vpx;

import media.icelink.DataBuffer2;
import media.icelink.EventArgs;
import media.icelink.IntegerFormatter;
import media.icelink.Log;
import media.icelink.MediaBuffer;
import media.icelink.VideoEncoderBase;
import media.icelink.Strings;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;

/**
 * A base class for VP8/VP9 video encoders.
 */
public abstract class VpxEncoder extends VideoEncoderBase
{

	/**
	 * A base class for VP8/VP9 video encoders.
	 *
	 * @param outputFormat The encoder output format.
	 */
	public VpxEncoder(VideoFormat outputFormat)
	{
		// The input is always I420, whatever the codec.
		super(VideoFormat.createI420(), outputFormat);
		
		nativeEncoder = new Native(true);
		
		// Calls the abstract codecType() from the constructor, so an override must not depend on
		// subclass fields.
		nativeEncoder.setCodecType(codecType());
		
		// encoderSettings is assigned the new object first. setSettings replaces it with a copy
		// only if the native call returns 0.
		setSettings(encoderSettings = new EncoderSettings());
		setCurrentState(768);
	}

	/**
	 * Gets the {@link CodecType CodecType} for this {@link VpxEncoder VpxEncoder}.
	 * 
	 * @return CodecType
	 * 
	 * Gets the {@link CodecType CodecType} for this {@link VpxEncoder VpxEncoder}.
	 */
	public abstract CodecType codecType();
	
	private Native nativeEncoder;
	private EncoderSettings encoderSettings;
	
	@Override
	protected void onDestroy()
	{
		nativeEncoder.destroy();
		nativeEncoder = null;
	}
	
	@Override
	public int getDefaultState()
	{
		return 100;
	}

	@Override
	public int getFallbackState()
	{
		return 100000;
	}

	@Override
	public void requestKeyFrame(boolean force)
	{
		nativeEncoder.forceKeyFrame(force);
	}
	
	@Override
	protected void processFrame(EventArgs args, VideoFrame frame)
	{
		// The bitrate goes to the native encoder only when the index is positive and differs from
		// the pending value. For example, pending 500 and index 800 sets 800 once, then later
		// frames find the two equal and skip the call.
		int previousState = computePendingState();
		int currentState = getIndex();
		// Apply a changed bitrate before encoding.
		if (currentState > 0 && currentState != previousState)
		{
			// No log line for a change from a non-positive pending value.
			if (previousState > 0)
				Log.debug(Strings.format("Changing {0} bitrate from {1}kbps to {2}kbps.", getLabel(), IntegerFormatter.format(previousState), IntegerFormatter.format(currentState)));
			nativeEncoder.setBitrate(currentState);
			
			setPendingState(currentState);
		}
		  
		VideoFrame output = nativeEncoder.encode(frame.splitPlanes(), super.getOutputFormat());

		if (output != null)
		{
			// Only the first buffer of the output is checked.
			boolean isKeyFrame = isKeyFrame(output.getFirstBuffer());

			if (isKeyFrame)
			{
				Log.debug(Strings.format("{0} generated keyframe.", getLabel()));
			}

			args.setFrame(output);
			startProcessing(args);

			output.getFirstBuffer().asBuffer();
		}
	}
	
	/**
	 * Get a copy of the encoder settings.
	 * 
	 * @return EncoderSettings
	 * 
	 * Get a copy of the encoder settings.
	 */
	public EncoderSettings copySettings()
	{
		// Returns a copy, so edits reach the encoder only through setSettings.
		return encoderSettings.copy();
	}

	/**
	 * Change the encoder settings.
	 *
	 * @param settings The changes to set to the encoder.
	 * 
	 * @return The native result code; the settings are kept only when it is 0.
	 */
	public int setSettings(EncoderSettings settings)
	{	
		// Stores a copy after the native call succeeds, so later edits to the caller's object do
		// not change the kept settings.
		int result = nativeEncoder.applyConfig(settings.getConfig());
		if (result == 0)
		{
			encoderSettings = settings.copy();
		}
		return result;
	}

	protected abstract boolean isKeyFrame(DataBuffer2 frameBuf);
}
