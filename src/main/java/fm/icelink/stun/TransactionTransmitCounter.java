/*
 * Holds a requests count and a responses count for a STUN attribute with a four-byte value: two
 * zero bytes, then one byte for each count. parse reads the two counts from fixed positions, and
 * writeValue writes the same layout.
 */
package fm.icelink.stun;

import media.icelink.DataBuffer2;
import media.icelink.IntegerFormatter;
import media.icelink.Strings;

public class TransactionTransmitCounter extends StunAttribute
{
	public TransactionTransmitCounter(int requests)
	{
		// Responses default to 0, which toString treats as no responses.
		this(requests, 0);
	}

	// public static methods
	public static TransactionTransmitCounter parse(DataBuffer2 buffer, int offset)
	{
		// Each count is a single unsigned byte, so parsed values range from 0 to 255; the first
		// two value bytes are not read.
		int requests = buffer.readUnsignedByte(offset + 2);
		int responses = buffer.readUnsignedByte(offset + 3);
		return new TransactionTransmitCounter(requests, responses);
	}

	@Override
	protected int getValueLength()
	{
		return 4;
	}

	@Override
	protected void writeValue(DataBuffer2 buffer, int offset)
	{
		buffer.writeShortAt(0, offset);
		buffer.writeByteAt(this.getRequests(), offset + 2);
		buffer.writeByteAt(this.getResponses(), offset + 3);
	}

	// private properties
	private int requests;
	private int responses;

	// getters and setters
	public int getRequests()
	{
		return this.requests;
	}

	public int getResponses()
	{
		return this.responses;
	}

	public void setRequests(int value)
	{
		this.requests = value;
	}

	public void setResponses(int value)
	{
		this.responses = value;
	}

	// overriden properties
	@Override
	public String toString()
	{
		String result = "";
		// With fewer than one response, only the requests count is shown; requests 3 and responses
		// 0 print as Requests: 3.
		if (this.getResponses() < 1)
		{
			result = Strings.format("TRANSACTION-TRANSMIT-COUNTER Requests: {0}",
				IntegerFormatter.format(this.getRequests()));
		} else
		{
			result = Strings.formatPair("TRANSACTION-TRANSMIT-COUNTER Requests: {0}, Responses: {1}",
				IntegerFormatter.format(this.getRequests()),
				IntegerFormatter.format(this.getResponses()));
		}
		return result;
	}

	@Override
	public int getAttributeType()
	{
		return StunAttribute.getAttributeType32805();
	}

	// overloaded constructors
	public TransactionTransmitCounter(int requests, int responses)
	{
		this.setRequests(requests);
		this.setResponses(responses);
	}
}
