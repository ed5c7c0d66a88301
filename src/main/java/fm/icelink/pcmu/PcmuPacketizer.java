package fm.icelink.pcmu;

import media.icelink.AudioCodecFormat;
import media.icelink.VideoBufferPipe;

/**
* Represents a PCMU (G.711u) packetizer.
*/
public class PcmuPacketizer extends VideoBufferPipe
{
	/**
	* Initializes a PcmuPacketizer.
	* @param pcmuFormat The source audio format.
	*/ 
    public PcmuPacketizer(AudioCodecFormat pcmuFormat)
	{
		// Only the PCMU format is given, so this stage keeps the encoding unchanged.
		super(new PcmuFormat(pcmuFormat));
	}

	/**
	* Gets the short description of the packetizer. Used in debugging.
	*/ 
    @Override
	public String getDescription()
	{
		return "PCMU (G.711u) Packetizer";
	}
}
