/*
 * Reads one RTP header extension element. It takes the element's numeric id from the buffer, looks
 * up the element type for that id in the supplied map, and passes the bytes to the matching
 * subclass reader. Each reader reports the number of bytes it consumed through the IntWriter.
 * Subclasses set profile, element id and element type through the setters, and write their own
 * payload in writeBody.
 */
package media.icelink;

/**
 * Defines an RTP Header Extension.
 */
abstract class RtpHeaderExtension 
{
	private HeaderExtensionType profile;
	
	private int elementId;
	
	private Packet elementType;
	
	static RtpHeaderExtension parse(DataBuffer2 buffer, int index, HeaderExtensionType profile, ElementTypeMap map, IntWriter bytesReadWriter)
	{
		int idField = 0;
		// With the one-byte profile, the id is the 4-bit field that get4BitsAt reads at this
		// index; any other profile uses the whole byte as the id.
		if (Asn1Utils.areEqual(profile , HeaderExtensionType.OneByte))
		{
			idField = buffer.get4BitsAt(index, 0);
		}
		else
		{
			idField = buffer.readUnsignedByte(index);
		}
		
		// An id of 0 consumes exactly one byte and produces no element, so a caller walking the
		// extension block can step over it.
		if (idField == 0) // padding byte
		{
			bytesReadWriter.write(1);
			return null;
		}
		
		Packet elementType = map.fromId(idField);
		if (elementType == Packet.AbsSendTime)
		{
			return AbsSendTimeExtension.parse(buffer, index, bytesReadWriter);
		}
		else if (elementType == Packet.SdesRtpStreamId)
		{
			return RtpStreamIdExtension.create(buffer, index, bytesReadWriter);
		}
		else if (elementType == Packet.SdesRepairedRtpStreamId)
		{
			return SdesRepairedStreamId.read(buffer, index, bytesReadWriter);
		}
		else if (elementType == Packet.SdesMid)
		{
			return MidExtension.parse(buffer, index, bytesReadWriter, profile);
		}
		else if (elementType == Packet.Unknown)
		{
			return RtpHeaderExtension3.read(buffer, index, profile, bytesReadWriter);
		}
		else
		{
			// Element types the map can return that have no reader here end in an exception naming
			// the type; Unknown is handled above by the generic reader.
			throw new RuntimeException(new Exception(Strings.format("Error parsing an RTP Header Extension element of type {0}.", elementType.toString())));
		}
	}
	
	abstract void writeBody(DataBuffer2 buffer, int index, IntWriter bytesWritten);
	
	/**
	 * The base size is one byte, and subclasses can override this non-final method.
	 */
	public int getSize()
	{
		return 1;
	}
	
	public HeaderExtensionType getProfile()
	{
		return profile;
	}
	
	public int getElementId()
	{
		return elementId;
	}
	
	public Packet getElementType()
	{
		return elementType;
	}
	
	protected void setProfile(HeaderExtensionType profile)
	{
		this.profile = profile;
	}
	
	public void setElementId(int elementId)
	{
		this.elementId = elementId;
	}
	
	protected void setElementType(Packet elementType)
	{
		this.elementType = elementType;
	}
	
	protected RtpHeaderExtension()
	{
		
	}

}
