package media.icelink;

/** 
 * Packet that uses the default version.
 */
public class DefaultVersionChannel extends PayloadFeedbackPacket
{
	/**
	 * DefaultVersionChannel constructor.
	 * @param rawPacket Byte buffer	containing packet data.
	 */
	public DefaultVersionChannel(DataBuffer2 rawPacket)
	{
		// The version goes to the base constructor and is then set again, so the instance always
		// reports 2.
		super(getDefaultVersion(), rawPacket);
		super.setVersion(getDefaultVersion());
	}

    /**
	 * Returns the default version number.
	 * @return The version number.
	 */
	public static int getDefaultVersion()
	{
	    return 0b0010;
	}
}
