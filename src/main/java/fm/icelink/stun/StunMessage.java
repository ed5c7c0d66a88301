/*
 * Base for STUN messages: holds the message class, a 12-byte transaction ID and an ordered list of
 * attributes with at most one per attribute type. parseAt reads the 20-byte header, uses create to
 * pick a subclass from the method code and class, then reads attributes until the declared length
 * is consumed. writeAt emits the same header and the attributes, with the message integrity
 * attribute and then the fingerprint written last, each given the bytes written before it. The
 * typed get and add methods look up or replace attributes by type code through findAttribute and
 * putAttribute.
 */
package fm.icelink.stun;

import java.util.ArrayList;
import media.icelink.Asn1Utils;
import media.icelink.DataBuffer2;
import media.icelink.IntWriter;
import media.icelink.Lists;
import media.icelink.UuidFactory;
import fm.icelink.stun.ice.IceControlledAttribute;
import fm.icelink.stun.ice.IceControllingAttribute;
import fm.icelink.stun.ice.PriorityAttribute;
import fm.icelink.stun.ice.UseCandidateAttribute;
import fm.icelink.stun.turn.DataAttribute;
import fm.icelink.stun.turn.EvenPortAttribute;
import fm.icelink.stun.turn.LifetimeAttribute;
import fm.icelink.stun.turn.RequestedAddressFamilyAttribute;
import fm.icelink.stun.turn.RequestedTransportAttribute;
import fm.icelink.stun.turn.TurnAllocationRequest;
import fm.icelink.stun.turn.TurnAllocationResponse;
import fm.icelink.stun.turn.TurnChannelRequest;
import fm.icelink.stun.turn.TurnChannelResponse;
import fm.icelink.stun.turn.TurnDataIndication;
import fm.icelink.stun.turn.TurnIndication;
import fm.icelink.stun.turn.TurnPermissionRequest;
import fm.icelink.stun.turn.TurnPermissionResponse;
import fm.icelink.stun.turn.TurnRefreshRequest;
import fm.icelink.stun.turn.TurnRefreshResponse;
import fm.icelink.stun.turn.TurnRequest;
import fm.icelink.stun.turn.TurnResponse;
import fm.icelink.stun.turn.TurnSendIndication;
import fm.icelink.stun.turn.TurnSessionRequest;
import fm.icelink.stun.turn.TurnSessionResponse;
import fm.icelink.stun.turn.XorPeerAddress;
import fm.icelink.stun.turn.XorRelayedAddress;

public abstract class StunMessage
{
	// public abstract properties
	public abstract int getMethod();

	// private static properties
	private static byte[] magicCookie;

	/**
	 * The four bytes equal getMagicCookieValue, most significant byte first.
	 */
	static
	{
		setMagicCookie(new byte[]
		{
			(byte)0x21,
			(byte)0x12,
			(byte)0xA4,
			(byte)0x42
		});
	}

	// private properties
	private ArrayList<StunAttribute> attributes;
	/**
	 * Class of the message; writeAt derives both class bits of the type bytes from it.
	 */
	private MessageType type;
	/**
	 * Twelve bytes that writeAt copies straight after the magic cookie; for parsed messages it
	 * holds the 12 bytes sliced from the received buffer.
	 */
	private DataBuffer2 transactionId;

	// constructors
	protected StunMessage(MessageType type, DataBuffer2 transactionId)
	{
		// A null transactionId fails here with a NullPointerException, and any length other than
		// 12 throws before any field is set.
		if (transactionId.getLength() != 12)
		{
			throw new RuntimeException(new Exception("transactionId must be exactly 12 bytes."));
		}

		this.setType(type);
		this.setTransactionId(transactionId);
		// Each message starts with an empty attribute list, so the typed getters return null until
		// attributes are added or parsed.
		this.setAttributes(new ArrayList<StunAttribute>());
	}

	// public static methods
	public static StunMessage parse(DataBuffer2 buffer)
	{
		return StunMessage.parse(buffer, 0);
	}

	public static StunMessage parse(DataBuffer2 buffer, int offset)
	{
		IntWriter dummy = new IntWriter(0);
		// Same as parseAt, but the total message size it reports is discarded.
		StunMessage result = StunMessage.parseAt(buffer, offset, dummy);
		dummy.getValue();
		return result;
	}

	/**
	 * offsetReader receives the total message size, header plus declared attribute length, so a
	 * caller can advance past the message; it is set to 0 when the first check fails. Returns null
	 * for a buffer shorter than a header, a first byte above 1, a declared length beyond the
	 * available bytes, a wrong magic cookie, or a method and class pair that create does not map.
	 */
	public static StunMessage parseAt(DataBuffer2 buffer, int offset, IntWriter offsetReader)
	{
		// writeAt only ever writes 0 or 1 as the first byte, so a larger value is not accepted as
		// a header.
		if (buffer == null || buffer.getLength() < 20 || buffer.readUnsignedByte(offset) > 1)
		{
			offsetReader.setValue(0);
			return null;
		}

		// Start of the message in the buffer.
		int lengthRef = offset;

		// Read type (2 bytes).
		int methodClass;
		int methodCode;
		MessageType messageType;
		{
			IntWriter resultWriter = new IntWriter(offset);
			int typeInt = buffer.readUnsignedByteChecked(offset, resultWriter);
			offset = resultWriter.getValue();
			// The low bit of the first byte separates requests and indications (0) from responses
			// (1).
			methodClass = typeInt & 0b1;
			// The method code is the low four bits of the second byte, read without advancing, so
			// the next block reads the same byte again.
			methodCode = buffer.readUnsignedByte(offset) & 0b1111;
		}
		{
			IntWriter resultWriter = new IntWriter(offset);
			int methodInt = buffer.readUnsignedByteChecked(offset, resultWriter);
			offset = resultWriter.getValue();
			// Bit 0x10 of the second byte together with methodClass picks the class: 1 and 0 give
			// a success response, 1 and 0x10 an error response, 0 and 0x10 an indication, and 0
			// and 0 stay Request. For example bytes 0x01, 0x11 parse as a Binding error response.
			int responseClass = methodInt & 0b10000;
			messageType = MessageType.Request;
			if (methodClass == 1 && responseClass == 0)
			{
				messageType = MessageType.SuccessResponse;
			} else if (methodClass == 1 && responseClass == 16)
			{
				messageType = MessageType.ErrorResponse;
			} else if (methodClass == 0 && responseClass == 16)
			{
				messageType = MessageType.Indication;
			}
		}

		// Read length (2 bytes).
		{
			IntWriter resultWriter = new IntWriter(offset);
			int length = buffer.readShortChecked(offset, resultWriter);
			offset = resultWriter.getValue();
			// Example: a declared length of 8 gives a total of 28; if only 24 bytes follow the
			// message start, the next check returns null while offsetReader still holds 28.
			offsetReader.setValue(length + 20);
		}
		if (offsetReader.getValue() > buffer.getLength() - lengthRef)
		{
			return null;
		}

		// Read magic cookie (4 bytes).
		{
			IntWriter resultWriter = new IntWriter(offset);
			long magicCookie = buffer.readUnsignedInt(offset, resultWriter);
			offset = resultWriter.getValue();
			// The four bytes after the length must equal the fixed cookie value, otherwise the
			// bytes are not treated as a STUN message.
			if (magicCookie != StunMessage.getMagicCookieValue())
			{
				return null;
			}
		}

		DataBuffer2 transactionId = buffer.slice(offset, 12);
		offset += 12;
		// create picks the concrete subclass from the method code and class; combinations it does
		// not map return null and end parsing.
		StunMessage message = StunMessage.create(methodCode, messageType, transactionId);
		if (message == null)
		{
			return null;
		}
		// Overrides any ID set during construction, so the message carries the bytes read from the
		// buffer.
		message.setTransactionId(transactionId);

		// Read any attributes available (x bytes).
		while (offset - lengthRef != offsetReader.getValue() && StunAttribute.getAttributeEnd(buffer, offset) != -1)
		{
			// Attributes are read until the consumed bytes equal the total size or getAttributeEnd
			// reports -1 for the next attribute. Each read is also given the message bytes from
			// its start up to the current attribute.
			IntWriter resultWriter = new IntWriter(offset);
			StunAttribute attribute = StunAttribute.readAttributeAndAdvance(buffer, offset, resultWriter, transactionId, buffer.slice(lengthRef, offset - lengthRef));
			offset = resultWriter.getValue();
			// An attribute that reads back as null is skipped while offset still moves past it; a
			// repeated type replaces the earlier one through putAttribute.
			if (attribute != null)
			{
				message.putAttribute(attribute);
			}
		}

		return message;
	}

	// private methods
	private void putAttribute(StunAttribute attribute)
	{
		// Any attributes with the same type as 
		// this new one should be removed.
		for (int i = 0; i < Lists.size(this.getAttributes()); i++)
		{
			ArrayList<StunAttribute> list = this.getAttributes();
			Lists.identity(list);
			// Matching is by type code, so adding an attribute drops every existing attribute of
			// that type.
			if (list.get(i).getAttributeType() == attribute.getAttributeType())
			{
				Lists.removeAt(this.getAttributes(), i);
				// Stepping back re-examines this index, because removal shifts the later elements
				// down by one.
				i--;
			}
		}
		// The new attribute goes to the end, so a replaced type moves to the last position;
		// writeAt writes the other attributes in this list order.
		this.getAttributes().add(attribute);
	}

	private void setAttributes(ArrayList<StunAttribute> value)
	{
		this.attributes = value;
	}

	/**
	 * Maps a method code from the getXxxMethod values and a MessageType to a new message; only
	 * response constructors receive the transaction ID. An unknown method code, or a class not
	 * handled for that method, such as a request for the getSendMethod or getDataMethod codes,
	 * returns null.
	 */
	public static StunMessage create(int method, MessageType type, DataBuffer2 transactionId)
	{
		if (method == StunMessage.getBindingMethod())
		{
			if (Asn1Utils.isEqual(type, MessageType.Request))
			{
				return new RequestMessage();
			} else if (Asn1Utils.isEqual(type, MessageType.Indication))
			{
				return new IndicationMessage();
			} else if (Asn1Utils.isEqual(type, MessageType.SuccessResponse))
			{
				return new ResponseMessage(transactionId, true);
			} else if (Asn1Utils.isEqual(type, MessageType.ErrorResponse))
			{
				return new ResponseMessage(transactionId, false);
			}
		} else if (method == StunMessage.getAllocateMethod())
		{
			if (Asn1Utils.isEqual(type, MessageType.Request))
			{
				return new TurnPermissionRequest();
			} else if (Asn1Utils.isEqual(type, MessageType.SuccessResponse))
			{
				return new TurnPermissionResponse(transactionId, true);
			} else if (Asn1Utils.isEqual(type, MessageType.ErrorResponse))
			{
				return new TurnPermissionResponse(transactionId, false);
			}
		} else if (method == StunMessage.getRefreshMethod())
		{
			if (Asn1Utils.isEqual(type, MessageType.Request))
			{
				return new TurnSessionRequest();
			} else if (Asn1Utils.isEqual(type, MessageType.SuccessResponse))
			{
				return new TurnSessionResponse(transactionId, true);
			} else if (Asn1Utils.isEqual(type, MessageType.ErrorResponse))
			{
				return new TurnSessionResponse(transactionId, false);
			}
		} else if (method == StunMessage.getSendMethod())
		{
			if (Asn1Utils.isEqual(type, MessageType.Indication))
			{
				return new TurnDataIndication();
			}
		} else if (method == StunMessage.getDataMethod())
		{
			if (Asn1Utils.isEqual(type, MessageType.Indication))
			{
				return new TurnIndication();
			}
		} else if (method == StunMessage.getCreatePermissionMethod())
		{
			if (Asn1Utils.isEqual(type, MessageType.Request))
			{
				return new TurnRequest();
			} else if (Asn1Utils.isEqual(type, MessageType.SuccessResponse))
			{
				return new TurnResponse(transactionId, true);
			} else if (Asn1Utils.isEqual(type, MessageType.ErrorResponse))
			{
				return new TurnResponse(transactionId, false);
			}
		} else if (method == StunMessage.getChannelBindMethod())
		{
			if (Asn1Utils.isEqual(type, MessageType.Request))
			{
				return new TurnChannelRequest();
			} else if (Asn1Utils.isEqual(type, MessageType.SuccessResponse))
			{
				return new TurnChannelResponse(transactionId, true);
			} else if (Asn1Utils.isEqual(type, MessageType.ErrorResponse))
			{
				return new TurnChannelResponse(transactionId, false);
			}
		} else if (method == StunMessage.getConnectMethod())
		{
			if (Asn1Utils.isEqual(type, MessageType.Request))
			{
				return new TurnAllocationRequest();
			} else if (Asn1Utils.isEqual(type, MessageType.SuccessResponse))
			{
				return new TurnAllocationResponse(transactionId, true);
			} else if (Asn1Utils.isEqual(type, MessageType.ErrorResponse))
			{
				return new TurnAllocationResponse(transactionId, false);
			}
		} else if (method == StunMessage.getConnectionBindMethod())
		{
			if (Asn1Utils.isEqual(type, MessageType.Request))
			{
				return new TurnRefreshRequest();
			} else if (Asn1Utils.isEqual(type, MessageType.SuccessResponse))
			{
				return new TurnRefreshResponse(transactionId, true);
			} else if (Asn1Utils.isEqual(type, MessageType.ErrorResponse))
			{
				return new TurnRefreshResponse(transactionId, false);
			}
		} else if (method == StunMessage.getConnectionAttemptMethod())
		{
			if (Asn1Utils.isEqual(type, MessageType.Indication))
			{
				return new TurnSendIndication();
			}
		}
		return null;
	}

	private static void setMagicCookie(byte[] value)
	{
		magicCookie = value;
	}

	/**
	 * Takes the first 12 of the UUID's bytes, the length the constructor requires.
	 */
	protected static DataBuffer2 newTransactionId()
	{
		return DataBuffer2.wrap(UuidFactory.create().toBytes(), 0, 12);
	}

	private void setType(MessageType value)
	{
		this.type = value;
	}

	/**
	 * Returns the first attribute of the given type, or null; since putAttribute keeps at most one
	 * per type, the first is the only one.
	 */
	private StunAttribute findAttribute(int attributeType)
	{
		// Search each attribute for the
		// specified attribute type code.
		for (StunAttribute attribute : this.getAttributes())
		{
			if (attribute.getAttributeType() == attributeType)
			{
				return attribute;
			}
		}
		return null;
	}

	private ArrayList<StunAttribute> getAttributes()
	{
		return this.attributes;
	}

	private void setTransactionId(DataBuffer2 value)
	{
		this.transactionId = value;
	}

	// public static getters and setters
	public static byte[] getMagicCookie()
	{
		return StunMessage.magicCookie;
	}

	// public getters and setters
	public Nonce getNonce()
	{
		return (Nonce)this.findAttribute(StunAttribute.getAttributeType21());
	}

	/**
	 * Sums each attribute's total length, including any message integrity attribute and
	 * fingerprint; writeAt puts this sum in the header length field.
	 */
	public int getAttributesLength()
	{
		int result = 0;
		for (StunAttribute a : this.getAttributes())
		{
			result += a.getTotalLength();
		}
		return result;
	}

	public PriorityAttribute getIceAttribute()
	{
		return (PriorityAttribute)this.findAttribute(StunAttribute.getPriorityAttributeType());
	}

	public Realm getRealm()
	{
		return (Realm)this.findAttribute(StunAttribute.getAttributeType20());
	}

	public DataBuffer2 getTransactionId()
	{
		return this.transactionId;
	}

	public TransactionTransmitCounter getTransmitCounter()
	{
		return (TransactionTransmitCounter)this.findAttribute(StunAttribute.getAttributeType32805());
	}

	public UnknownAttributes getUnknownAttributes()
	{
		return (UnknownAttributes)this.findAttribute(StunAttribute.getUnknownAttributesType());
	}

	public UseCandidateAttribute getUseCandidateAttribute()
	{
		return (UseCandidateAttribute)this.findAttribute(StunAttribute.getUseCandidateAttributeType());
	}

	public Username getUsername()
	{
		return (Username)this.findAttribute(StunAttribute.getUsernameType());
	}

	public XorMappedAddress getXorMappedAddress()
	{
		return (XorMappedAddress)this.findAttribute(StunAttribute.getXorMappedAddressType());
	}

	public XorPeerAddress getXorPeerAddress()
	{
		return (XorPeerAddress)this.findAttribute(StunAttribute.getXorPeerAddressType());
	}

	public XorRelayedAddress getXorRelayedAddress()
	{
		return (XorRelayedAddress)this.findAttribute(StunAttribute.getXorRelayedAddressType());
	}

	public void addAttribute(DataAttribute value)
	{
		this.putAttribute(value);
	}

	public void addErrorCodeAttribute(ErrorCodeAttribute value)
	{
		this.putAttribute(value);
	}

	public void addEvenPortAttribute(EvenPortAttribute value)
	{
		this.putAttribute(value);
	}

	public void addFingerprint(Fingerprint value)
	{
		this.putAttribute(value);
	}

	public void addIceControlledAttribute(IceControlledAttribute value)
	{
		this.putAttribute(value);
	}

	public void addIceControllingAttribute(IceControllingAttribute value)
	{
		this.putAttribute(value);
	}

	public void addLifetimeAttribute(LifetimeAttribute value)
	{
		this.putAttribute(value);
	}

	public void addMessageIntegrityAttribute(MessageIntegrityAttribute value)
	{
		this.putAttribute(value);
	}

	public AlternateServer getAlternateServer()
	{
		return (AlternateServer)this.findAttribute(StunAttribute.getAlternateServerType());
	}

	public void addNonce(Nonce value)
	{
		this.putAttribute(value);
	}

	public void addPriorityAttribute(PriorityAttribute value)
	{
		this.putAttribute(value);
	}

	public void addRealm(Realm value)
	{
		this.putAttribute(value);
	}

	public void addRequestedAddressFamilyAttribute(RequestedAddressFamilyAttribute value)
	{
		this.putAttribute(value);
	}

	public void addRequestedTransportAttribute(RequestedTransportAttribute value)
	{
		this.putAttribute(value);
	}

	public void addTransactionTransmitCounter(TransactionTransmitCounter value)
	{
		this.putAttribute(value);
	}

	public void addUseCandidateAttribute(UseCandidateAttribute value)
	{
		this.putAttribute(value);
	}

	public void addUsername(Username value)
	{
		this.putAttribute(value);
	}

	public void addXorMappedAddress(XorMappedAddress value)
	{
		this.putAttribute(value);
	}

	public void addXorPeerAddress(XorPeerAddress value)
	{
		this.putAttribute(value);
	}

	public DataAttribute getDataAttribute()
	{
		return (DataAttribute)this.findAttribute(StunAttribute.getDataType());
	}

	public ErrorCodeAttribute getErrorCodeAttribute()
	{
		return (ErrorCodeAttribute)this.findAttribute(StunAttribute.getAttributeType9());
	}

	public Fingerprint getFingerprint()
	{
		return (Fingerprint)this.findAttribute(StunAttribute.getAttributeType32808());
	}

	public IceControlledAttribute getIceControlledAttribute()
	{
		return (IceControlledAttribute)this.findAttribute(StunAttribute.getIceControlledAttributeType());
	}

	public IceControllingAttribute getIceControllingAttribute()
	{
		return (IceControllingAttribute)this.findAttribute(StunAttribute.getIceControllingAttributeType());
	}

	public LifetimeAttribute getLifetimeAttribute()
	{
		return (LifetimeAttribute)this.findAttribute(StunAttribute.getLifetimeAttributeType());
	}

	public MappedAddress getMappedAddress()
	{
		return (MappedAddress)this.findAttribute(StunAttribute.getAttributeType1());
	}

	public MessageIntegrityAttribute getMessageIntegrityAttribute()
	{
		return (MessageIntegrityAttribute)this.findAttribute(StunAttribute.getAttributeType8());
	}

	public MessageType getType()
	{
		return this.type;
	}

	public void write(DataBuffer2 buffer)
	{
		this.writeAt(buffer, 0);
	}

	/**
	 * Writes the 20-byte header and then the attributes from offset on, advancing offset through
	 * an IntWriter after each write. The message integrity attribute and fingerprint, if present,
	 * are handed the bytes written so far before they are written.
	 */
	public void writeAt(DataBuffer2 buffer, int offset)
	{
		// Start of the message in the buffer.
		int startOffset = offset;

		// Write type (2 bytes).
		{
			IntWriter resultWriter = null;
			// First type byte: 0 for requests and indications, 1 for responses, the bit parseAt
			// reads back as methodClass.
			if (Asn1Utils.isEqual(this.getType(), MessageType.Request) || Asn1Utils.isEqual(this.getType(), MessageType.Indication))
			{
				resultWriter = new IntWriter(offset);
				buffer.writeByteChecked(0b0, offset, resultWriter);
				offset = resultWriter.getValue();
			} else
			{
				resultWriter = new IntWriter(offset);
				buffer.writeByteChecked(0b1, offset, resultWriter);
				offset = resultWriter.getValue();
			}
			// Second type byte: the method code, with 0x10 added for indications and error
			// responses. Example: an indication for method 7 writes 0x00 then 0x17.
			if (Asn1Utils.isEqual(this.getType(), MessageType.Request) || Asn1Utils.isEqual(this.getType(), MessageType.SuccessResponse))
			{
				resultWriter = new IntWriter(offset);
				buffer.writeByteChecked(this.getMethod(), offset, resultWriter);
				offset = resultWriter.getValue();
			} else
			{
				resultWriter = new IntWriter(offset);
				buffer.writeByteChecked(this.getMethod() | 0b10000, offset, resultWriter);
				offset = resultWriter.getValue();
			}
		}

		// Write length (2 bytes).
		IntWriter resultWriter = new IntWriter(offset);
		// The length counts attributes only, not the 20-byte header, which parseAt adds back.
		buffer.writeShortAtChecked(this.getAttributesLength(), offset, resultWriter);
		offset = resultWriter.getValue();

		// Write magic cookie (4 bytes).
		resultWriter = new IntWriter(offset);
		buffer.writeLongAtChecked(StunMessage.getMagicCookieValue(), offset, resultWriter);
		offset = resultWriter.getValue();

		// Write transaction ID (12 bytes).
		resultWriter = new IntWriter(offset);
		// The 12-byte transaction ID after the cookie completes the 20-byte header.
		buffer.copyChecked(this.getTransactionId(), offset, resultWriter);
		offset = resultWriter.getValue();

		// Write any remaining attributes (x bytes).
		MessageIntegrityAttribute messageIntegrityAttribute = this.getMessageIntegrityAttribute();
		// These two are kept out of the loop so they can be written last, message integrity before
		// fingerprint.
		Fingerprint fingerprint = this.getFingerprint();
		for (StunAttribute attribute : this.getAttributes())
		{
			if (!Asn1Utils.isEqual(attribute, messageIntegrityAttribute) && !Asn1Utils.isEqual(attribute, fingerprint))
			{
				resultWriter = new IntWriter(offset);
				attribute.writeAndAdvance(buffer, offset, resultWriter);
				offset = resultWriter.getValue();
			}
		}

		// Write message integrity attribute.
		if (messageIntegrityAttribute != null)
		{
			// The integrity attribute gets a slice of everything written so far: the header and
			// all other attributes, but neither itself nor the fingerprint.
			messageIntegrityAttribute.setMessage(buffer.slice(startOffset, offset - startOffset));
			resultWriter = new IntWriter(offset);
			messageIntegrityAttribute.writeAndAdvance(buffer, offset, resultWriter);
			offset = resultWriter.getValue();
		}

		// Write fingerprint.
		if (fingerprint != null)
		{
			// The fingerprint's slice also covers the message integrity attribute written just
			// before it, so this order has to be kept.
			fingerprint.setMessage(buffer.slice(startOffset, offset - startOffset));
			resultWriter = new IntWriter(offset);
			fingerprint.writeAndAdvance(buffer, offset, resultWriter);
			offset = resultWriter.getValue();
		}
	}

	/**
	 * The 20-byte header plus the attribute total; it matches the total size parseAt reports for
	 * the same message.
	 */
	public int getLength()
	{
		return 20 + this.getAttributesLength();
	}

	/**
	 * Method codes used by create to pick subclasses and written by writeAt as the second type
	 * byte; parseAt keeps only four bits, so a code above 15 would not survive a round trip.
	 */
	public static int getRefreshMethod()
	{
		return 4;
	}

	public static int getSendMethod()
	{
		return 6;
	}

	public static int getAllocateMethod()
	{
		return 3;
	}

	public static int getBindingMethod()
	{
		return 1;
	}

	public static int getChannelBindMethod()
	{
		return 9;
	}

	public static int getConnectMethod()
	{
		return 10;
	}

	public static int getConnectionAttemptMethod()
	{
		return 12;
	}

	public static int getConnectionBindMethod()
	{
		return 11;
	}

	public static int getCreatePermissionMethod()
	{
		return 8;
	}

	public static int getDataMethod()
	{
		return 7;
	}

	/**
	 * The same four bytes as the magicCookie array, as the number parseAt compares against and
	 * writeAt writes.
	 */
	public static long getMagicCookieValue()
	{
		return 0x2112A442;
	}
}
