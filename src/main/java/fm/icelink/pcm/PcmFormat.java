package fm.icelink.pcm;

import media.icelink.AudioCodecFormat;
import media.icelink.RtpCodecInfo;

/** 
 * Represents the PCM codec format.
 */ 
public class PcmFormat extends RtpCodecInfo
{
	/** 
	 * Initializes a PcmFormat.
	 * @param clockRate The sample rate in Hz.
	 * @param channelCount The number of channels.
	 */ 
	public PcmFormat(int clockRate, int channelCount)
	{
		// The PCM name comes from RtpCodecInfo, so every PcmFormat shares it. The raw and internal
		// flags can only be set after super(), which must come first.
		super(RtpCodecInfo.getPcmName(), clockRate, channelCount);
		super.setIsRaw(true);
		super.setIsInternal(true);
	}

	/** 
	 * Initializes a PcmFormat from an AudioCodecFormat.
	 * @param format The source audio format.
	 */ 
	public PcmFormat(AudioCodecFormat format)
	{
		// Only the clock rate and channel count are taken from format. No other property of it is
		// carried over.
		this(format.getClockRate(), format.getChannelCount());
	}
}
