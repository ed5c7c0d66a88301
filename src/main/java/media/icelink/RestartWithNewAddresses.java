/*
 * Encodes and parses a type-11 chunk that holds a list of SctpParameter entries behind a 4-byte
 * header of type and length; parse returns null and a zero count on any exception.
 */
package media.icelink;

import java.util.ArrayList;

class RestartWithNewAddresses extends RtcpPacket
{

	private SctpParameter[] chunks;
	
	public RestartWithNewAddresses(SctpParameter[] chunks)
	{
		super.setType(11);

		setChunks(chunks);
	}

	public static byte[] encodeBody(RestartWithNewAddresses chunk)
	{
		ByteBuilder bytes = new ByteBuilder();
		bytes.append(BitSerializer.writeUInt16(chunk.getType(), false));

		// After this loop the length goes in at offset 2 as the bytes so far plus 2, which is the
		// size of the whole chunk including its header; two 4-byte parameters give 2 + 8 + 2 = 12.
		for (int i = 0; i < ArrayLengths.objectArrayLength(chunk.getChunks()); i++)
		{
			bytes.append(chunk.getChunks()[i].toBytes());
		}

		// insert the length field after the 2-byte type
		bytes.insert(2, BitSerializer.writeUInt16(bytes.getLength() + 2, false));

		return bytes.toArray();
	}

	public static RestartWithNewAddresses parse(byte[] dataBuffer, IntWriter bytesRead)
	{
		try
		{
			// The declared length includes the header, so it also marks the offset where the
			// parameters end.
			int length = BitSerializer.readUInt16(dataBuffer, 2, false);

			//4 => length of the header
			int valueOffset = 4;

			ArrayList<SctpParameter> parameters = new ArrayList<SctpParameter>();
			while (valueOffset < length)
			{
				SctpParameter parameter = SctpParameter.parseParameter(dataBuffer, valueOffset, bytesRead);
				valueOffset += bytesRead.getValue();
				parameters.add(parameter);
			}

			// Replaces the last parameter's count in the shared bytesRead with the total number of
			// bytes consumed.
			bytesRead.setValue(valueOffset);

			Log.debug("SCTP Error: association restart with a new address.");
			return new RestartWithNewAddresses( parameters.toArray(new SctpParameter[0]));
		}
		catch (Exception ex)
		{
			Log.warn("Could not parse RestartOfAnAssociationWithNewAddresses");
			bytesRead.setValue(0);
			return null;
		}
	}

	@Override
	public byte[] toBytes()
	{
		return RestartWithNewAddresses.encodeBody(this);
	}
	
	// Properties
	
		public SctpParameter[] getChunks()
		{
			return chunks;
		}
		
		public void setChunks(SctpParameter[] value)
		{
			chunks = value;
		}
	
}
