/*
 * Carries a mapped address and port in XORed form. read undoes the XOR with the message's
 * transaction ID and keeps that ID, and writeValue reapplies the XOR with the stored ID, so the ID
 * held here decides how the address bytes are masked. The value layout matches AlternateServer: a
 * zero byte, the family byte, the port and the 4- or 16-byte address.
 */
package fm.icelink.stun;

import media.icelink.AddressConverter;
import media.icelink.AddressType;
import media.icelink.Asn1Utils;
import media.icelink.DataBuffer2;
import media.icelink.IntegerFormatter;
import media.icelink.Strings;

public class XorMappedAddress extends StunAttribute
{
	private XorMappedAddress()
	{
	}

	public static XorMappedAddress read(
		DataBuffer2 buffer, 
		int offset,
		DataBuffer2 transactionId)
	{
		AddressType family = getAddressFamily(buffer, offset + 1);
		// An unrecognised family byte gives null, which readAttribute passes back to its caller.
		if (Asn1Utils.areEqual(family, AddressType.fromValue(0)))
		{
			return null;
		}
		else
		{
			XorMappedAddress attribute = new XorMappedAddress();
			attribute.setTransactionId(transactionId);
			// Port and address are unmasked here before being stored, so the getters return plain
			// values.
			attribute.setPort(readXorPort(buffer, offset + 2, transactionId));
			attribute.setAddress(readXorAddress(buffer, offset + 4, family, transactionId));
			return attribute;
		}
	}

	private void setTransactionId(DataBuffer2 transactionId)
	{
		this.transactionId = transactionId;
	}

	@Override
	protected int getValueLength()
	{
		// Same sizing as AlternateServer: 8 for IPv4, 20 for anything else.
		if (Asn1Utils.areEqual(AddressConverter.getAddressType(getAddress()), AddressType.IPv4))
		{
			return 8;
		}
		else
		{
			return 20;
		}
	}

	@Override
	protected void writeValue(
		DataBuffer2 buffer, 
		int offset)
	{
		AddressType family = AddressConverter.getAddressType(getAddress());
		buffer.writeByteAt(0, offset);
		writeAddressFamily(buffer, offset + 1, family);
		writeXorPort(buffer, offset + 2, getPort(), getTransactionId());
		writeXorAddress(buffer, offset + 4, family, getAddress(), getTransactionId());
	}

	private String address;
	private int port;
	private DataBuffer2 transactionId;

	public String getAddress()
	{
		return this.address;
	}

	public int getPort()
	{
		return this.port;
	}

	public DataBuffer2 getTransactionId()
	{
		return this.transactionId;
	}

	public void setAddress(
		String value)
	{
		this.address = value;
	}

	public void setPort(
		int value)
	{
		this.port = value;
	}

	@Override
	public String toString()
	{
		return Strings.format("XOR-MAPPED-ADDRESS {0}:{1}", getAddress(), IntegerFormatter.format(getPort()));
	}

	@Override
	public int getAttributeType()
	{
		return getXorMappedAddressType();
	}
	
	public XorMappedAddress(
		String address,
		int port,
		DataBuffer2 transactionId)
	{
		// The address is normalized so it compares and formats like addresses decoded by read.
		this.setAddress(AddressConverter.normalize(address));
		this.setPort(port);
		this.setTransactionId(transactionId);
	}
}
