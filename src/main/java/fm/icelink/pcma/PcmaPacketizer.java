package fm.icelink.pcma;

import media.icelink.AudioCodecFormat;
import media.icelink.VideoBufferPipe;

/**
* Represents a PCMA (G.711a) packetizer.
*/
public class PcmaPacketizer extends VideoBufferPipe
{
	/**
	* Initializes a PcmaPacketizer.
	* @param pcmaFormat The source audio format.
	*/ 
    public PcmaPacketizer(AudioCodecFormat pcmaFormat)
	{
		// Only the PCMA format is given, so this stage keeps the encoding unchanged.
		super(new PcmaFormat(pcmaFormat));
	}

	/**
	* Gets the short description of the packetizer. Used in debugging.
	*/ 
    @Override
	public String getDescription()
	{
		return "PCMA (G.711a) Packetizer";
	}
}
