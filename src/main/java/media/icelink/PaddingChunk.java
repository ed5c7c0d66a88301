/*
 * Writes and reads a padding chunk: a type byte, a zero flags byte, a 16-bit length, then zero
 * bytes in groups of four.
 */
package media.icelink;

class PaddingChunk extends SctpPacket2
{
	private int paddingSize = 4;
	
	public static byte[] encode(PaddingChunk chunk)
	{
		ByteBuilder bytes = new ByteBuilder();
		bytes.appendByte((byte)chunk.getType());
		bytes.appendByte((byte)0); // flags
		
		bytes.append(BitSerializer.writeUInt16(chunk.paddingSize, false));
		// The length includes the 4-byte header, so a size of 12 appends two groups of four zero
		// bytes, for 12 bytes in total.
		int count = chunk.paddingSize - 4;
		byte[] padding = new byte[4];
		while(count > 0)
		{
			bytes.append(padding);
			count -= 4;
		}
		return bytes.toByteArray();
	}
	
	public static PaddingChunk parse(byte[] data, IntWriter bytesRead)
	{
		try
		{
			int paddingSize = BitSerializer.readUInt16(data, 2, false);
			// Reports the chunk's own length field as consumed so the caller can step over the
			// whole chunk; on failure it reports 0 and returns null.
			bytesRead.write(paddingSize);
			return new PaddingChunk(paddingSize);
		}
		catch (Exception ex)
		{
			bytesRead.write(0);
			return null;
		}
	}
	
	public PaddingChunk(int paddingSize)
	{
		int PAD_MULTIPLE = 4;
		int MAX_SIZE = 65536;
		// Rejects any size that is not a multiple of four, such as 6.
		if (paddingSize % PAD_MULTIPLE != 0)
		{
			throw new java.lang.RuntimeException(new java.lang.Exception("Valid padding chunk size is between " + PAD_MULTIPLE + " and " + MAX_SIZE + " bytes"));
		}

		this.paddingSize = paddingSize;
		super.setComplete(false);
		super.setType(ByteCodes.getPad());
	}

	@Override
	public byte[] toBytes()
	{
		return PaddingChunk.encode(this);
	}
}
