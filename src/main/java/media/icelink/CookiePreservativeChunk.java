/*
 * Serializes and parses a fixed eight-byte parameter: a 16-bit type of 9, a 16-bit length of 8,
 * and a 32-bit cookie life span.
 */
package media.icelink;

class CookiePreservativeChunk extends SctpParameter
{
	private long cookieLifeSpan;
	
	public static byte[] encode(CookiePreservativeChunk chunk)
	{
		ByteBuilder bytes = new ByteBuilder();
		bytes.append(BitSerializer.writeUInt16(9, false)); // u16 type
		bytes.append(BitSerializer.writeUInt16(8, false)); // u16 chunk length
		
		bytes.append(BitSerializer.writeUInt32(chunk.getCookieLifeSpan(), false)); // u32 ms to preserve cookie
		
		return bytes.toByteArray();
	}
	
	public long getCookieLifeSpan() 
	{
		return cookieLifeSpan;
	}
	
	public void setCookieLifeSpan(long value) 
	{
		cookieLifeSpan = value;
	}
	
	/**
	 * Reports 8 bytes consumed before reading and reads the span at offset 4; if reading throws,
	 * it reports 0 and returns null.
	 */
	public static CookiePreservativeChunk parse(byte[] data, IntWriter bytesRead)
	{
		try
		{
			bytesRead.write(8); // 2 = type, 2 = length, 4 = cookie life span

			long cookieLifeSpan = BitSerializer.readUInt32(data, 4, false);

			return new CookiePreservativeChunk(cookieLifeSpan);
		}
		catch (Exception ex)
		{
			bytesRead.write(0);
			Log.debug("Could not read CookiePreservativeChunkParameter.");
			return null;
		}
	}
	
	public CookiePreservativeChunk(long millisecondsToIncrease)
	{
		// Clamped to the largest unsigned 32-bit value so it fits the u32 field; 5,000,000,000
		// becomes 4294967295.
		millisecondsToIncrease = (long)MathUtils.minLong(4294967295L, millisecondsToIncrease);
		super.setFlags(9);
		this.setCookieLifeSpan(millisecondsToIncrease);
	}

	@Override
	public byte[] toBytes()
	{
		return CookiePreservativeChunk.encode(this);
	}
}
