/*
 * Converts between SCTP reliability modes and one-byte data channel type codes, and chooses a
 * message parser from the first byte of a buffer. toChannelCode and fromChannelCode hold the same
 * six-entry table in opposite directions. In that table, 0x00, 0x01 and 0x02 stand for reliable,
 * retransmit-limited and time-limited delivery, and 0x80 is added for the unordered variant of
 * each. parse dispatches on the leading byte, and asDataChannel narrows that result to an
 * IceCredentialMessage. Subclasses record their type through setChannelType.
 */
package media.icelink;

/**
 * Defines a DataChannel base.
 */
abstract class DataChannelBase 
{
	private int channelType;
	
	public static int toChannelCode(SctpReliability reliability)
	{
		if (Asn1Utils.areEqual(reliability , SctpReliability.Reliable))
		{
			return 0x00;
		}
		else if (Asn1Utils.areEqual(reliability , SctpReliability.ReliableUnordered))
		{
			return ByteUtils.toByte(0x80);
		}
		else if (Asn1Utils.areEqual(reliability , SctpReliability.PartialReliableREXMIT))
		{
			return 0x01;
		}
		else if (Asn1Utils.areEqual(reliability , SctpReliability.PartialReliableREXMITUnordered))
		{
			return ByteUtils.toByte(0x81);
		}
		else if (Asn1Utils.areEqual(reliability , SctpReliability.PartialReliableTimed))
		{
			return 0x02;
		}
		else if (Asn1Utils.areEqual(reliability , SctpReliability.PartialReliableTimedUnordered))
		{
			return ByteUtils.toByte(0x82);
		}
		else
		{
			// Any reliability other than the six values tested above ends here with an unchecked
			// exception that wraps a checked one.
			throw new RuntimeException(new Exception("Reliable Data: unknown channel type."));
		}
	}
	
	public static DataChannelBase parse(DataBuffer2 buffer)
	{
		int firstElement = buffer.readUnsignedByte(0);
		// Only the byte at offset 0 is inspected. Codes 0x03 and 0x02 have parsers, and any other
		// leading byte gives null rather than an exception, so callers must check for null.
		if (firstElement == 0x03)
		{
			return IceCredentialMessage.parse2(buffer);
		}
		else if (firstElement == 0x02)
		{
			return DataChannelAck.parse(buffer);
		}
		
		return null;
	}
	
	/**
	 * This is the inverse table of toChannelCode and expects the unsigned code: 0x81 gives
	 * PartialReliableREXMITUnordered, while a code such as 0x03 throws.
	 */
	public static SctpReliability fromChannelCode(int channelCode)
	{
		if (channelCode == 0x00)
		{
			return SctpReliability.Reliable;
		}
		else if (channelCode == 0x80)
		{
			return SctpReliability.ReliableUnordered;
		}
		else if (channelCode == 0x01)
		{
			return SctpReliability.PartialReliableREXMIT;
		}
		else if (channelCode == 0x81)
		{
			return SctpReliability.PartialReliableREXMITUnordered;
		}
		else if (channelCode == 0x02)
		{
			return SctpReliability.PartialReliableTimed;
		}
		else if (channelCode == 0x82)
		{
			return SctpReliability.PartialReliableTimedUnordered;
		}
		else
		{
			throw new RuntimeException(new Exception("Reliable Data: unknow channel type."));
		}
	}
	
	static IceCredentialMessage asDataChannel(BufferTransfer buffer)
	{
		DataChannelBase baseValue = parse(buffer.getBuffer());
		// Both a null result from parse and a parsed message whose channel type is not 0x03 return
		// null, so the cast below runs only for type 0x03.
		if (baseValue != null && baseValue.getChannelType() == 0x03)
		{
			return (IceCredentialMessage)baseValue;
		}
		
		return null;
	}
	
	public int getChannelType()
	{
		return channelType;
	}
	
	protected void setChannelType(int channelType)
	{
		this.channelType = channelType;
	}
	
	protected DataChannelBase()
	{
		
	}

}
