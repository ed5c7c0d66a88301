/*
 * Base for STUN attributes: it parses one attribute at a time from a message buffer and serializes
 * subclasses into one. Parsing reads the 2-byte type and 2-byte length header, then
 * createAttribute dispatches on the type to a subclass's static reader. Null stands for a
 * truncated header, an overrunning value or an unknown type. Writing asks the subclass for its
 * type, value length and value bytes, then adds the header and zero padding to a 4-byte boundary.
 * Address helpers shared by subclasses encode family, port and address, optionally XORed with the
 * cookie bytes and the transaction ID.
 */
package fm.icelink.stun;

import media.icelink.AddressConverter;
import media.icelink.AddressType;
import media.icelink.ArrayLengths;
import media.icelink.Asn1Utils;
import media.icelink.ContextProvider;
import media.icelink.DataBuffer2;
import media.icelink.IntWriter;
import media.icelink.Strings;
import fm.icelink.stun.ice.IceControlledAttribute;
import fm.icelink.stun.ice.IceControllingAttribute;
import fm.icelink.stun.ice.PriorityAttribute;
import fm.icelink.stun.ice.UseCandidateAttribute;
import fm.icelink.stun.turn.ChannelNumberAttribute;
import fm.icelink.stun.turn.ConnectionIdAttribute;
import fm.icelink.stun.turn.DataAttribute;
import fm.icelink.stun.turn.DontFragmentAttribute;
import fm.icelink.stun.turn.EvenPortAttribute;
import fm.icelink.stun.turn.LifetimeAttribute;
import fm.icelink.stun.turn.RequestedAddressFamilyAttribute;
import fm.icelink.stun.turn.RequestedTransportAttribute;
import fm.icelink.stun.turn.ReservationTokenAttribute;
import fm.icelink.stun.turn.XorPeerAddress;
import fm.icelink.stun.turn.XorRelayedAddress;

public abstract class StunAttribute
{
	protected StunAttribute()
	{
	}

	/**
	 * Returns the attribute's full size including header and padding, not an absolute end offset;
	 * -1 means even the 4-byte header does not fit.
	 */
	public static int getAttributeEnd(
		DataBuffer2 buffer, 
		int offset)
	{
		if (offset + 4 > buffer.getLength())
		{
			return -1;
		}

		// header plus value, padded to a multiple of 4
		int length = 4 + buffer.readShort(offset + 2);
		// A value length of 5 gives 4 + 5 = 9, which is padded up to 12.
		while (length % 4 != 0)
		{
			length++;
		}

		return length;
	}

	protected static AddressType getAddressFamily(
		DataBuffer2 buffer, 
		int offset)
	{
		// The family byte is read unsigned and compared with the codes from AddressFamily.
		if (buffer.readUnsignedByte(offset) == AddressFamily.getIPv4())
		{
			return AddressType.IPv4;
		}
		else if (buffer.readUnsignedByte(offset) == AddressFamily.getIPv6())
		{
			return AddressType.IPv6;
		}
		else
		{
			// Any other byte maps to AddressType value 0, which the readers treat as unrecognised
			// and turn into null.
			return AddressType.fromValue(0);
		}
	}

	public static StunAttribute readAttribute(
		DataBuffer2 buffer, 
		int offset,
		DataBuffer2 transactionId,
		DataBuffer2 key)
	{
		// A negative offset, or fewer than four bytes left for the header, ends parsing with null.
		if (offset < 0 || offset + 4 > buffer.getLength())
		{
			return null;
		}

		IntWriter typeWriter = new IntWriter(offset);
		// The checked read passes back, through the writer, the position just past the two bytes
		// read.
		int attributeType = buffer.readShortChecked(offset, typeWriter);
		offset = typeWriter.getValue();

		IntWriter lengthWriter = new IntWriter(offset);
		// For a header at offset 20, the type is bytes 20-21, the length is bytes 22-23 and the
		// value starts at 24.
		int valueLength = buffer.readShortChecked(offset, lengthWriter);

		int valueOffset = lengthWriter.getValue();
		// The length field excludes padding, so only the unpadded value must fit in the buffer.
		if (valueLength < 0 || valueOffset + valueLength > buffer.getLength())
		{
			return null;
		}

		// Unknown types also come back as null, so a caller cannot tell them apart from a
		// malformed header.
		StunAttribute attribute = createAttribute(attributeType, buffer, valueOffset, valueLength, transactionId, key);
		if (attribute != null)
		{
			return attribute;
		}

		return null;
	}

	public static StunAttribute readAttributeAndAdvance(
		DataBuffer2 buffer, 
		int offset,
		IntWriter advance,
		DataBuffer2 transactionId,
		DataBuffer2 key)
	{
		// The next offset is computed from the header before parsing, so the caller can step past
		// an attribute even when readAttribute returns null for it.
		advance.setValue(offset + getAttributeEnd(buffer, offset));
		return readAttribute(buffer, offset, transactionId, key);
	}

	protected static String readAddress(
		DataBuffer2 buffer, 
		int offset,
		AddressType family)
	{
		// IPv4 reads 4 bytes; every other family reads 16.
		DataBuffer2 addressBytes = buffer.slice(offset, Asn1Utils.areEqual(family, AddressType.IPv4) ? 4 : 16);
		String address;
		try
		{
			address = AddressConverter.normalize(AddressConverter.fromBytes(addressBytes.toArray()));
		}
		catch (Exception ex)
		{
			// Bytes the converter rejects are replaced by the family's any-address string instead
			// of failing the parse.
			if (Asn1Utils.areEqual(family, AddressType.IPv4))
			{
				address = ipv4AnyAddress;
			}
			else
			{
				address = ipv6AnyAddress;
			}
		}
		return address;
	}

	protected static int readPort(
		DataBuffer2 buffer,
		int offset)
	{
		return buffer.readShort(offset);
	}

	protected static String readXorAddress(
		DataBuffer2 buffer, 
		int offset,
		AddressType family,
		DataBuffer2 transactionId)
	{
		int byteLength = Asn1Utils.areEqual(family, AddressType.IPv4) ? 4 : 16;
		// The bytes are copied into a scratch buffer taken from ContextProvider, because
		// xorAddressBytes rewrites its argument in place and would otherwise alter the received
		// message.
		DataBuffer2 xoredAddressBytes = ContextProvider.getInstance().take(byteLength);
		xoredAddressBytes.copyFrom(buffer.slice(offset, byteLength), 0);
		xorAddressBytes(xoredAddressBytes, transactionId);

		String address = Strings.empty;
		try
		{
			// A conversion failure falls back to the any-address string, as in readAddress.
			address = AddressConverter.normalize(AddressConverter.fromBytes(xoredAddressBytes.toArray()));
		}
		catch (Exception ex)
		{
			if (Asn1Utils.areEqual(family, AddressType.IPv4))
			{
				address = ipv4AnyAddress;
			}
			else
			{
				address = ipv6AnyAddress;
			}
		}

		xoredAddressBytes.asBuffer(); 
		return address;
	}

	protected static int readXorPort(
		DataBuffer2 buffer, 
		int offset,
		DataBuffer2 transactionId)
	{
		// Same copy-then-XOR approach as readXorAddress, applied to the two port bytes.
		DataBuffer2 xoredPortBytes = ContextProvider.getInstance().take(2);
		xoredPortBytes.copyFrom(buffer.slice(offset, 2), 0);
		xorPortBytes(xoredPortBytes, transactionId);
		int port = xoredPortBytes.readShort(0);
		xoredPortBytes.asBuffer(); 
		return port;
	}

	protected static void writeAddressFamily(
		DataBuffer2 buffer, 
		int offset, 
		AddressType family)
	{
		// Families other than IPv4 and IPv6 write nothing, leaving that byte unchanged.
		if (Asn1Utils.areEqual(family, AddressType.IPv4))
		{
			buffer.writeByteAt(AddressFamily.getIPv4(), offset);
		}
		else if (Asn1Utils.areEqual(family, AddressType.IPv6))
		{
			buffer.writeByteAt(AddressFamily.getIPv6(), offset);
		}
	}

	// XORs the address with the magic cookie, then any remaining bytes with the transaction ID.
	private static void xorAddressBytes(
		DataBuffer2 addressBytes, 
		DataBuffer2 transactionId)
	{
		// The leading bytes, as many as the cookie has, are XORed with the cookie bytes at the
		// same index.
		for (int i = 0; i < ArrayLengths.byteArrayLength(StunMessage.getMagicCookie()); i++)
		{
			addressBytes.writeByteAt(addressBytes.readUnsignedByte(i) ^ StunMessage.getMagicCookie()[i], i);
		}
		// Only addresses longer than the cookie take the second pass, which XORs the bytes after
		// the cookie with the transaction ID byte by byte.
		if (addressBytes.getLength() > ArrayLengths.byteArrayLength(StunMessage.getMagicCookie()))
		{
			for (int i = 0; i < transactionId.getLength(); i++)	
			{
				addressBytes.writeByteAt
				(
					addressBytes.readUnsignedByte(
						i + ArrayLengths.byteArrayLength(StunMessage.getMagicCookie())) ^ transactionId.readUnsignedByte(i), 
					i + ArrayLengths.byteArrayLength(StunMessage.getMagicCookie())
				);
			}
		}
	}

	// XORs the port with the leading bytes of the magic cookie.
	private static void xorPortBytes(
		DataBuffer2 portBytes, 
		DataBuffer2 transactionId)
	{
		for (int i = 0; i < portBytes.getLength(); i++)
		{
			portBytes.writeByteAt(portBytes.readUnsignedByte(i) ^ StunMessage.getMagicCookie()[i], i);
		}
	}	

	/**
	 * All-zero address bytes and strings, used as fallbacks when an address cannot be converted in
	 * either direction.
	 */
	private static byte[] ipv4AnyAddressBytes = new byte[] { 0x00, 0x00, 0x00, 0x00 };
	private static String ipv4AnyAddress = "0.0.0.0";
	private static byte[] ipv6AnyAddressBytes = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static String ipv6AnyAddress = "0:0:0:0:0:0:0:0";

	private static StunAttribute createAttribute(
		int attributeType, 
		DataBuffer2 buffer, 
		int offset, 
		int length,
		DataBuffer2 transactionId,
		DataBuffer2 key)
	{
		// Each branch matches one type code and hands the value offset to that attribute's static
		// reader, along with the value length, transaction ID or key where the reader takes them.
		if (attributeType == getAlternateServerType())
		{
			return AlternateServer.read(buffer, offset);
		}
		else if (attributeType == getAttributeType32805())
		{
			return TransactionTransmitCounter.parse(buffer, offset);
		}
		else if (attributeType == getAttributeType9())
		{
			return ErrorCodeAttribute.read(buffer, offset, length);
		}
		else if (attributeType == getAttributeType32808())
		{
			return Fingerprint.read(buffer, offset, key);
		}
		else if (attributeType == getAttributeType1())
		{
			return MappedAddress.parse(buffer, offset);
		}
		else if (attributeType == getAttributeType8())
		{
			return MessageIntegrityAttribute.read(buffer, offset, length, key);
		}
		else if (attributeType == getAttributeType21())
		{
			return Nonce.parse(buffer, offset, length);
		}
		else if (attributeType == getAttributeType20())
		{
			return Realm.parse(buffer, offset, length);
		}
		else if (attributeType == getAttributeType32802())
		{
			return Software.parse(buffer, offset, length);
		}
		else if (attributeType == getUnknownAttributesType())
		{
			return UnknownAttributes.read(buffer, offset, length);
		}
		else if (attributeType == getUsernameType())
		{
			return Username.read(buffer, offset, length);
		}
		else if (attributeType == getXorMappedAddressType())
		{
			return XorMappedAddress.read(buffer, offset, transactionId);
		}
		else if (attributeType == getIceControlledAttributeType())
		{
			return IceControlledAttribute.read(buffer, offset);
		}
		else if (attributeType == getIceControllingAttributeType())
		{
			return IceControllingAttribute.read(buffer, offset);
		}
		else if (attributeType == getPriorityAttributeType())
		{
			return PriorityAttribute.read(buffer, offset);
		}
		else if (attributeType == getUseCandidateAttributeType())
		{
			return UseCandidateAttribute.read(buffer, offset);
		}
		else if (attributeType == getChannelNumberAttributeType())
		{
			return ChannelNumberAttribute.read(buffer, offset);
		}
		else if (attributeType == getConnectionIdType())
		{
			return ConnectionIdAttribute.parse(buffer, offset);
		}
		else if (attributeType == getDataType())
		{
			return DataAttribute.parse(buffer, offset, length);
		}
		else if (attributeType == getDontFragmentAttributeType())
		{
			return DontFragmentAttribute.read(buffer, offset);
		}
		else if (attributeType == getEvenPortAttributeType())
		{
			return EvenPortAttribute.read(buffer, offset);
		}
		else if (attributeType == getLifetimeAttributeType())
		{
			return LifetimeAttribute.read(buffer, offset);
		}
		else if (attributeType == getRequestedTransportAttributeType())
		{
			return RequestedTransportAttribute.read(buffer, offset);
		}
		else if (attributeType == getReservationTokenAttributeType())
		{
			return ReservationTokenAttribute.read(buffer, offset);
		}
		else if (attributeType == getXorPeerAddressType())
		{
			return XorPeerAddress.parse(buffer, offset, transactionId);
		}
		else if (attributeType == getXorRelayedAddressType())
		{
			return XorRelayedAddress.parse(buffer, offset, transactionId);
		}
		else if (attributeType == getRequestedAddressFamilyAttributeType())
		{
			return RequestedAddressFamilyAttribute.read(buffer, offset);
		}
		else
		{
			// Type codes without a branch here produce null.
			return null;
		}	
	}

	protected void writeAddress(
		DataBuffer2 buffer,
		int offset,
		AddressType family,
		String address)
	{
		byte[] addressBytes;
		try
		{
			// On success the number of bytes written comes from the converter; on failure the
			// family chooses which all-zero fallback is written.
			addressBytes = AddressConverter.toBytes(address);
		}
		catch (Exception ex)
		{
			if (Asn1Utils.areEqual(family, AddressType.IPv4))
			{
				addressBytes = ipv4AnyAddressBytes;
			}
			else
			{
				addressBytes = ipv6AnyAddressBytes;
			}
		}
		buffer.write(addressBytes, offset);
	}

	protected void writePort(
		DataBuffer2 buffer,
		int offset,
		int port)
	{
		buffer.writeShortAt(port, offset);
	}

	public void writeAttribute(
		DataBuffer2 buffer, 
		int offset)
	{
		int attributeType = getAttributeType();
		int attributeLength = getValueLength();
		// The length field written below is the unpadded value length; padding is added only after
		// the value.
		int padding = getPadding(attributeLength);

		IntWriter writer = new IntWriter(offset);
		buffer.writeShortAtChecked(attributeType, offset, writer);
		offset = writer.getValue();

		writer = new IntWriter(offset);
		buffer.writeShortAtChecked(attributeLength, offset, writer);
		offset = writer.getValue();

		// writeValue receives the offset just past the 4-byte header.
		writeValue(buffer, offset);

		offset = offset + attributeLength;

		if (padding > 0)
		{
			// A 5-byte value is followed by 3 zero bytes, bringing the attribute to 12 bytes.
			buffer.fillRange((byte)0x00, offset, padding);
		}
	}

	public void writeAndAdvance(
		DataBuffer2 buffer, 
		int offset,
		IntWriter advance)
	{
		// The advance is set from getTotalLength before writing, so it matches the bytes
		// writeAttribute produces.
		advance.setValue(offset + getTotalLength());
		writeAttribute(buffer, offset);
	}

	protected void writeXorAddress(
		DataBuffer2 buffer, 
		int offset,
		AddressType family,
		String address,
		DataBuffer2 transactionId)
	{
		writeAddress(buffer, offset, family, address);
		// The address is written plain and then XORed in place through a slice, which relies on
		// the slice sharing storage with the target buffer.
		xorAddressBytes(buffer.slice(offset, Asn1Utils.areEqual(family, AddressType.IPv4) ? 4 : 16), transactionId);
	}

	protected void writeXorPort(
		DataBuffer2 buffer, 
		int offset,
		int port,
		DataBuffer2 transactionId)
	{
		writePort(buffer, offset, port);
		// Same in-place approach for the port: write it, then mask the two bytes through a slice.
		xorPortBytes(buffer.slice(offset, 2), transactionId);
	}

	public int getTotalLength()
	{
		int valueLength = getValueLength();
		// Header plus value plus padding: a 5-byte value totals 4 + 5 + 3 = 12.
		return 4 + getValueLength() + getPadding(valueLength);
	}

	public int getPadding(
		int valueLength)
	{
		// Rounds up to the next multiple of 4: a value of 8 gives 0, 5 gives 3 and 6 gives 2.
		return (4 - valueLength % 4) % 4;	
	}

	/**
	 * Bytes of the value alone, excluding header and padding; used both for the length field and
	 * for sizing.
	 */
	protected abstract int getValueLength();
	/**
	 * Writes only the value bytes at offset; the header and padding are handled by writeAttribute.
	 */
	protected abstract void writeValue(DataBuffer2 buffer, int offset);

	/**
	 * Type codes shared by the writers here and by the dispatch in createAttribute.
	 */
	public static int getUseCandidateAttributeType()
	{
		return 37;
	}

	public static int getUsernameType()
	{
		return 6;
	}

	public static int getXorMappedAddressType()
	{
		return 32;
	}

	public static int getXorPeerAddressType()
	{
		return 18;
	}

	public static int getXorRelayedAddressType()
	{
		return 22;
	}

	public static int getAlternateServerType()
	{
		return 32803;
	}

	public static int getChannelNumberAttributeType()
	{
		return 12;
	}

	public static int getConnectionIdType()
	{
		return 42;
	}

	public static int getIceControlledAttributeType()
	{
		return 32809;
	}

	public static int getIceControllingAttributeType()
	{
		return 32810;
	}

	public static int getDataType()
	{
		return 19;
	}

	public static int getDontFragmentAttributeType()
	{
		return 26;
	}

	public static int getAttributeType9()
	{
		return 9;
	}

	public static int getEvenPortAttributeType()
	{
		return 24;
	}

	public static int getAttributeType32808()
	{
		return 32808;
	}

	public static int getLifetimeAttributeType()
	{
		return 13;
	}

	public static int getAttributeType1()
	{
		return 1;
	}

	public static int getAttributeType8()
	{
		return 8;
	}

	public static int getAttributeType21()
	{
		return 21;
	}

	public static int getPriorityAttributeType()
	{
		return 36;
	}

	public static int getAttributeType20()
	{
		return 20;
	}

	public static int getRequestedAddressFamilyAttributeType()
	{
		return 23;
	}

	public static int getRequestedTransportAttributeType()
	{
		return 25;
	}

	public static int getReservationTokenAttributeType()
	{
		return 34;
	}

	public static int getAttributeType32802()
	{
		return 32802;
	}

	public static int getAttributeType32805()
	{
		return 32805;
	}

	public static int getUnknownAttributesType()
	{
		return 10;
	}

	/**
	 * Type code written in the header; the shown subclasses return one of the constants above.
	 */
	public abstract int getAttributeType();
}
