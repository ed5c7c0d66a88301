/*
 * Holds a host and port decoded from, or encoded into, a STUN attribute value laid out as a zero
 * byte, a family byte, a two-byte port and a 4- or 16-byte address. Reading and writing reuse the
 * shared helpers in StunAttribute. The family that gets written is derived from the host string
 * rather than stored.
 */
package fm.icelink.stun;

import media.icelink.AddressConverter;
import media.icelink.AddressType;
import media.icelink.Asn1Utils;
import media.icelink.DataBuffer2;
import media.icelink.IntegerFormatter;
import media.icelink.Strings;

public class AlternateServer extends StunAttribute
{
	private AlternateServer()
	{
	}

	public static AlternateServer read(
		DataBuffer2 buffer, 
		int offset)
	{
		AddressType family = getAddressFamily(buffer, offset + 1);
		// An unrecognised family byte yields null, so createAttribute and readAttribute also
		// return null for this attribute.
		if (Asn1Utils.areEqual(family, AddressType.fromValue(0)))
		{
			return null;
		}
		else
		{
			AlternateServer attribute = new AlternateServer();
			attribute.setPort(readPort(buffer, offset + 2));
			attribute.setHost(readAddress(buffer, offset + 4, family));
			return attribute;
		}
	}

	@Override
	protected int getValueLength()
	{
		// IPv4 gives 1+1+2+4 = 8 bytes; any other host type is sized as IPv6, 4+16 = 20.
		if (Asn1Utils.areEqual(AddressConverter.getAddressType(getHost()), AddressType.IPv4))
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
		AddressType family = AddressConverter.getAddressType(getHost());
		buffer.writeByteAt(0, offset);
		writeAddressFamily(buffer, offset + 1, family);
		writePort(buffer, offset + 2, getPort());
		writeAddress(buffer, offset + 4, family, getHost());
	}

	private String host;
	private int port;

	public String getHost()
	{
		return this.host;
	}

	public int getPort()
	{
		return this.port;
	}

	public void setHost(
		String value)
	{
		this.host = value;
	}

	public void setPort(
		int value)
	{
		this.port = value;
	}

	@Override
	public String toString()
	{
		return Strings.format("ALTERNATE-SERVER {0}:{1}", getHost(), IntegerFormatter.format(getPort()));
	}

	@Override
	public int getAttributeType()
	{
		return getAlternateServerType();
	}
}
