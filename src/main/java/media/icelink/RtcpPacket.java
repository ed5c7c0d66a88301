/*
 * Decodes an SCTP-style chunk from a byte array by reading a 16-bit type code and passing the
 * bytes to the matching subclass parser. Each subclass parser reports the number of bytes it
 * consumed through the shared IntWriter. This method writes 0 itself whenever it produces no
 * packet. Subclasses supply toBytes for encoding and record their type code through setType.
 */
package media.icelink;

abstract class RtcpPacket 
{
	private int type;
	
	public static RtcpPacket parse(byte[] outbuff, int index, IntWriter bytesReadWriter)
	{
		
		byte[] adjustedBuff = null;
		int chunkType = 0;
		try
		{
			// The tail from index onward is copied so each subclass parser sees its chunk at
			// offset 0; for example, a 10-byte buffer with index 4 yields a 6-byte copy. Any
			// exception while copying or reading the type code ends in the catch, which returns
			// null with 0 bytes read. One such case is the negative array size when index exceeds
			// the length.
			adjustedBuff = new byte[ArrayLengths.byteArrayLength(outbuff) - index];
			ByteUtils.copy(outbuff, index, adjustedBuff, 0, ArrayLengths.byteArrayLength(adjustedBuff));
			chunkType = BitSerializer.readUInt16(adjustedBuff, 0, false);
		}
		catch (Exception e)
		{
			bytesReadWriter.write(0);
			return null;
		}
	
		if (chunkType == 0x01)
		{
			return InvalidStreamIdentifierCause.parseCause(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x02)
		{
			return SctpMissingParamError.parse(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x03)
		{
			return StaleCookieError.parse(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x04)
		{
			return OutOfResourceErrorChunk.parse(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x05)
		{
			return SctpChunkType5.parse(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x06)
		{
			return SctpChunkType6.parse(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x07)
		{
			return SctpShutdownChunk.parse(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x08)
		{
			return UnrecognizedParameterChunk2.decode(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x09)
		{
			return SctpDataChunk2.parseChunk(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x0a)
		{
			return SctpChunkType10.parse(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x0b)
		{
			return RestartWithNewAddresses.parse(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x0c)
		{
			return SctpChunkType12.parse(adjustedBuff, bytesReadWriter);
		}
		else if (chunkType == 0x0d)
		{
			return ProtocolViolationChunk.decode(adjustedBuff, bytesReadWriter);
		}
		
		// Type codes outside 0x01 to 0x0d reach this point, and reporting 0 bytes read tells the
		// caller that nothing was consumed.
		bytesReadWriter.write(0);
		return null;
		
	}
	
	public abstract byte[] toBytes();
	
	public int getType()
	{
		return type;
	}
	
	protected void setType(int value)
	{
		type = value;
	}
	
	protected RtcpPacket()
	{
		
	}

}
