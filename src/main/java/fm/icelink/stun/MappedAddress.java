/*
 * Holds an IP address and port for a STUN attribute value, read by parse and written by writeValue
 * in the same layout: a reserved byte, a family byte, a two-byte port, then the address.
 * getValueLength sizes that layout from whether the stored address converts as IPv4. The attribute
 * type comes from StunAttribute.getAttributeType1, which is also the code
 * StunMessage.getMappedAddress looks up.
 */
package fm.icelink.stun;

import media.icelink.Asn1Utils;
import media.icelink.DataBuffer2;
import media.icelink.IntegerFormatter;
import media.icelink.AddressType;
import media.icelink.AddressConverter;
import media.icelink.Strings;

public class MappedAddress extends StunAttribute
{
	// private properties
	private String address;
	private int port;

	// private constructors
	private MappedAddress()
	{
	}

	// public static methods
	public static MappedAddress parse(DataBuffer2 buffer, int offset)
	{
		AddressType family = StunAttribute.getAddressFamily(buffer, offset + 1);
		// A family value of 0 makes parse return null rather than an attribute, so callers must
		// handle a missing result.
		if (Asn1Utils.isEqual(family, AddressType.fromValue(0)))
		{
			return null;
		}
		MappedAddress mappedAddress = new MappedAddress();
		mappedAddress.setPort(StunAttribute.readPort(buffer, offset + 2));
		mappedAddress.setAddress(StunAttribute.readAddress(buffer, offset + 4, family));
		return mappedAddress;
	}

	@Override
	protected int getValueLength()
	{
		// One reserved byte, one family byte and a two-byte port make four bytes; a 4-byte IPv4
		// address brings that to 8, and any other type is sized as a 16-byte address, giving 20.
		if (Asn1Utils.isEqual(AddressConverter.getAddressType(getAddress()), AddressType.IPv4))
		{
			return 8;
		}
		return 20;
	}

	@Override
	protected void writeValue(DataBuffer2 buffer, int offset)
	{
		AddressType family = AddressConverter.getAddressType(getAddress());
		// The first value byte is always written as zero; parse skips it and reads the family from
		// the next byte.
		buffer.writeByteAt(0, offset);
		StunAttribute.writeAddressFamily(buffer, offset + 1, family);
		super.writePort(buffer, offset + 2, getPort());
		super.writeAddress(buffer, offset + 4, family, getAddress());
	}

	// getters and setters
	public String getAddress()
	{
		return this.address;
	}

	public int getPort()
	{
		return this.port;
	}

	public void setAddress(String value)
	{
		this.address = value;
	}

	public void setPort(int value)
	{
		this.port = value;
	}

	// overriden methods
	@Override
	public String toString()
	{
		return Strings.formatPair("MAPPED-ADDRESS {0}:{1}",
			getAddress(),
			IntegerFormatter.format(getPort()));
	}

	@Override
	public int getAttributeType()
	{
		return StunAttribute.getAttributeType1();
	}
}
