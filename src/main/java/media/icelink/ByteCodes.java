/*
 * Supplies the one-byte type codes of SCTP chunks as static getters, so code that builds or
 * recognizes chunks reads each code from one place.
 */
package media.icelink;

/**
 * SCTP chunk type codes.
 */
class ByteCodes
{	
	/**
	 * Codes above 127 cannot be written as a Java byte literal, so this getter and the next four
	 * pass an int through ByteUtils.toByte.
	 */
	public static byte getAsconf()
	{
		return ByteUtils.toByte(193);
	}
	
	public static byte getAsconfAck()
	{
		return ByteUtils.toByte(128);
	}
	
	public static byte getForwardTsn()
	{
		return ByteUtils.toByte(192);
	}
	
	public static byte getPad()
	{
		return ByteUtils.toByte(132);
	}
	
	public static byte getReConfig()
	{
		return ByteUtils.toByte(130);
	}
	
	/**
	 * The remaining codes fit in a signed byte and are returned as plain literals.
	 */
	public static byte getAbort()
	{
		return 6;
	}
	
	public static byte getAuth()
	{
		return 15;
	}
	
	public static byte getCookieAck()
	{
		return 11;
	}
	
	public static byte getCookieEcho()
	{
		return 10;
	}
	
	public static byte getData()
	{
		return 0;
	}
	
	public static byte getError()
	{
		return 9;
	}
	
	public static byte getHeartbeat()
	{
		return 4;
	}
	
	public static byte getHeartbeatAck()
	{
		return 5;
	}
	
	public static byte getInit()
	{
		return 1;
	}
	
	public static byte getInitAck()
	{
		return 2;
	}
	
	public static byte getSack()
	{
		return 3;
	}
	
	public static byte getShutdown()
	{
		return 7;
	}
	
	public static byte getShutdownAck()
	{
		return 8;
	}
	public static byte getShutdownComplete()
	{
		return 14;
	}

	/**
	 * I-DATA, the chunk of interleaved user messages.
	 */
	public static byte getIData()
	{
		return 64;
	}
}
