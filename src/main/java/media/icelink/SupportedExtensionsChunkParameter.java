/*
 * Holds an SCTP parameter carrying raw extension bytes. encode writes a 16-bit flags word, a
 * 16-bit length, the data and then padding, and parse reads the same layout back.
 */
package media.icelink;

class SupportedExtensionsChunkParameter extends SctpParameter
{
	private byte[] extensionData;
	public byte[] getExtensionData()
	{
		return extensionData;
	}

	public void setExtensionData(byte[] value)
	{
		extensionData = value;
	}

	
	public SupportedExtensionsChunkParameter(byte[] extensionData) 
	{
		super.setFlags(0x8008);
		setExtensionData(extensionData);
	}
	
	public static byte[] encode(SupportedExtensionsChunkParameter parameter)
	{
		ByteBuilder encoder = new ByteBuilder();
		
		encoder.write(BitSerializer.writeUInt16(parameter.getFlags(), false));
		// The length field counts the 4-byte header plus the data but not the padding; e.g. 3 data
		// bytes give a length of 7.
		encoder.write(BitSerializer.writeUInt16(ArrayLengths.byteArrayLength(parameter.getExtensionData()) + 4, false));
		encoder.write(parameter.getExtensionData());
		
		SctpPacket2.padPacket(encoder);
		
		return encoder.toBytes();
	}
	
	public static SupportedExtensionsChunkParameter parse(byte[] packet, IntWriter packetLength)
	{
		SupportedExtensionsChunkParameter output = null;

		try
		{
			// Reads the length at offset 2; the data is that length minus the 4-byte header,
			// copied from offset 4.
			int parameterLength = BitSerializer.readUInt16(packet, 2, false);
			
			byte[] extensionData = new byte[parameterLength - 4];

			ByteUtils.copy(packet, 4, extensionData, 0, ArrayLengths.byteArrayLength(extensionData));
			
			// Reports the bytes consumed, padding included, so the caller can advance to the next
			// parameter.
			packetLength.write(parameterLength + SctpPacket2.paddingFor(parameterLength));
			
			output = new SupportedExtensionsChunkParameter(extensionData);
		}
		catch (Exception ex)
		{
			// On any failure, such as a length under 4, this logs, writes 0 to packetLength and
			// returns null.
			Log.debug("Could not read SupportedExtensionsChunkParameter.");
			packetLength.write(0);
		}

		return output;
	}
	
	/**
	 * Write the parameter data to a byte array.
	 */	
	@Override
	public byte[] toBytes()
	{
		return encode(this);
	}
}
