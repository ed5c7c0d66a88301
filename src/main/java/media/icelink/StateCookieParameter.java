/*
 * Wraps an SCTP state cookie parameter with flags 7, holding either a SessionCookie or raw bytes.
 * toBytes writes 7, a 16-bit length and the data, then pads. parse reads it back as raw bytes
 * only.
 */
package media.icelink;

class StateCookieParameter extends SctpParameter
{

	public StateCookieParameter(SessionCookie cookie)
	{
		super.setFlags(7);
		this.setCookie(cookie);
	}

	public StateCookieParameter(byte[] rawCookie)
	{
		super.setFlags(7);
		this.setRawCookie(rawCookie);
	}

	public static byte[] toBytes(StateCookieParameter stateCookieParam)
	{
		ByteBuilder bytes = new ByteBuilder();
		bytes.addBytes(BitSerializer.writeUInt16(7, false));
		byte[] data = null;
		// A SessionCookie takes precedence over raw bytes when both are set.
		if (stateCookieParam.getCookie() != null)
		{
			data = stateCookieParam.getCookie().toBytes();
		}
		else
		{
			data = stateCookieParam.getRawCookie();
		}

		// The length counts the 4-byte type and length prefix but not the padding; for example, 10
		// cookie bytes give 14.
		bytes.addBytes(BitSerializer.writeUInt16(ArrayLengths.byteArrayLength(data) + 4, false));
		bytes.addBytes(data);

		SctpPacket2.padPacket(bytes);

		return bytes.toByteArray();
	}

	public static StateCookieParameter parse(byte[] rawData, IntWriter bytesRead)
	{
		StateCookieParameter ret = null;
		try
		{
			int length = BitSerializer.readUInt16(rawData, 2, false);
			byte[] stateCookie = new byte[length - 4];
			ByteUtils.copy(rawData, 4, stateCookie, 0, ArrayLengths.byteArrayLength(stateCookie));
			// The bytes consumed include padding, so the next parameter starts after it. A length
			// under 4 makes the array size negative and lands in the catch, which gives 0 and
			// null.
			bytesRead.setValue(length + SctpPacket2.paddingFor(length));
			ret = new StateCookieParameter(stateCookie);
			return ret;
		}
		catch (Exception ex)
		{
		}

		Log.debug("Could not read StateCookieChunkParameter.");
		bytesRead.setValue(0);
		return null;
	}

	@Override
	public byte[] toBytes()
	{
		return StateCookieParameter.toBytes(this);
	}

	public SessionCookie getCookie()
	{
		return this.cookie;
	}
	public byte[] getRawCookie()
	{
		return this.rawCookie;
	}
	private SessionCookie cookie;
	
	public void setCookie(SessionCookie value)
	{
		this.cookie = value;
	}
	public void setRawCookie(byte[] value)
	{
		this.rawCookie = value;
	}
	private byte[] rawCookie;

}
