package fm.icelink.pcmu;

import media.icelink.AudioCodecFormat;
import media.icelink.RtpCodecInfo;
import fm.icelink.g711.G711Codec;

/**
* Represents the PCMU (G.711u) codec format.
*/
public class PcmuFormat extends G711Codec
{
	/**
	* Initializes a PcmuFormat.
	* @param clockRate The sample rate in Hz.
	* @param channelCount The number of channels.
	*/ 
    public PcmuFormat(int clockRate, int channelCount)
	{
		super(RtpCodecInfo.getPcmuName(), clockRate, channelCount);
		// 0 is the static RTP payload type for PCMU. It is set after super(), which must come
		// first.
		super.setPayloadType(0);
	}

	/**
	* Initializes a PcmuFormat from an AudioCodecFormat.
	* @param format The source audio format.
	*/ 
    public PcmuFormat(AudioCodecFormat format)
	{
		this(format.getClockRate(), format.getChannelCount());
	}
}
