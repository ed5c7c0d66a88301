package fm.icelink.pcma;

import media.icelink.AudioCodecFormat;
import media.icelink.RtpCodecInfo;
import fm.icelink.g711.G711Codec;

/**
* Represents the PCMA (G.711a) codec format.
*/
public class PcmaFormat extends G711Codec
{
	/**
	* Initializes a PcmaFormat.
	* @param clockRate The sample rate in Hz.
	* @param channelCount The number of channels.
	*/ 
    public PcmaFormat(int clockRate, int channelCount)
	{
		super(RtpCodecInfo.getPcmaName(), clockRate, channelCount);
		// 8 is the static RTP payload type for PCMA. It is set after super(), which must come
		// first.
		super.setPayloadType(8);
	}

	/**
	* Initializes a PcmaFormat from an AudioCodecFormat.
	* @param format The source audio format.
	*/ 
    public PcmaFormat(AudioCodecFormat format)
	{
		this(format.getClockRate(), format.getChannelCount());
	}
}
