package fm.icelink.pcma;

import media.icelink.ClonePipe;
import media.icelink.AudioCodecFormat;

/**
 * Represents a PCMA (G.711a) depacketizer.
 */
public class PcmaDepacketizer extends ClonePipe
{
	/**
	 * Initializes a PcmaDepacketizer.
	 * @param pcmaFormat The source audio format.
	 */ 
	public PcmaDepacketizer(AudioCodecFormat pcmaFormat)
	{
		// Only the PCMA format is given, so this stage keeps the encoding unchanged.
		super(new PcmaFormat(pcmaFormat));
	}

	/**
	 * Gets the short description of the depacketizer. Used in debugging.
	 */ 
	@Override
	public String getDescription()
	{
		return "PCMA (G.711a) Depacketizer";
	}
}
