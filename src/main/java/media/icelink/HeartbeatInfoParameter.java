/*
 * Carries an opaque byte payload as an SCTP parameter. It is laid out as a 16-bit flags value, set
 * to 1 by the constructor, then a 16-bit length covering the 4-byte header plus the payload, then
 * the payload; the builder is then passed to SctpPacket2.padPacket. parse reverses this by copying
 * length minus 4 bytes from offset 4 and reporting the length plus SctpPacket2.paddingFor as bytes
 * read. Both methods catch any exception and return null, and parse also reports 0 bytes read in
 * that case.
 */
package media.icelink;

class HeartbeatInfoParameter extends SctpParameter
{
	public HeartbeatInfoParameter(byte[] value)
	{
		super.setFlags(1);
		
		setData(value);
	}
	
	@Override
    public byte[] toBytes()
    {
        return serialize(this);
    }
	
	private byte[] _data;
	public byte[] getData()
	{
		return _data;
	}
	
	public void setData(byte[] value)
	{
		_data = value;
	}
	
	public static byte[] serialize(HeartbeatInfoParameter chunkParam)
	{
		ByteBuilder writer = new ByteBuilder();

        try
        {
            writer.writeBytes(BitSerializer.writeUInt16(chunkParam.getFlags(), false));
            
            byte[] stateHmac = chunkParam.getData();
            
            // The length field counts the 4 header bytes plus the payload, so a 10-byte payload
            // gives 14.
            writer.writeBytes(
                BitSerializer.writeUInt16(
                    ArrayLengths.byteArrayLength(stateHmac) + 4, 
                    false));
            
            writer.writeBytes(stateHmac);
            
            SctpPacket2.padPacket(writer);
        }
        catch (Exception e)
        {
            Log.error("SCTP: could not generate IPv4ChunkParameter");

            return null;
        }

        return writer.toByteArray();
	}
	
	public static HeartbeatInfoParameter parse(byte[] chunkParamBits, IntWriter totalBytesRead)
	{
		try
        {
            int hostAddrParamLen = BitSerializer.readUInt16(chunkParamBits, 2, false);

            int paramBodyOffset = 4;
            int paramBodyLen = hostAddrParamLen - 4;

            // A length field below 4 makes this size negative, which throws and lands in the
            // catch.
            byte[] data = new byte[paramBodyLen];
            
            ByteUtils.copy(chunkParamBits, paramBodyOffset, data, 0, paramBodyLen);
            
            // the total number of bytes read, including padding
            int totalChunkParamLen = hostAddrParamLen + SctpPacket2.paddingFor(hostAddrParamLen);

            totalBytesRead.write(totalChunkParamLen);

            return new HeartbeatInfoParameter(data);
        }
        catch (Exception e)
        {
            Log.debug("Could not read HeartbeatInfoChunkParameter.");

            totalBytesRead.write(0);

            return null;
        }
	}
}
