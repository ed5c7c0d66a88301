package fm.icelink.pcmu;

import media.icelink.ClonePipe;
import media.icelink.AudioCodecFormat;

/**
 * Represents a PCMU (G.711u) depacketizer.
 */
public class PcmuDepacketizer extends ClonePipe
{
	/**
	 * Initializes a PcmuDepacketizer.
	 * @param pcmuFormat The source audio format.
	 */ 
	public PcmuDepacketizer(AudioCodecFormat pcmuFormat)
	{
		// Only the PCMU format is given, so this stage keeps the encoding unchanged.
		super(new PcmuFormat(pcmuFormat));
	}

	/**
	 * Gets the short description of the depacketizer. Used in debugging.
	 */ 
	@Override
	public String getDescription()
	{
		return "PCMU (G.711u) Depacketizer";
	}
}
