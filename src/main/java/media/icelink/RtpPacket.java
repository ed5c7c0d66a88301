package media.icelink;

/**
 * Provides RTP packet-related functionality.
 * 
 */
public class RtpPacket {
	
	// Properties
	private DataBuffer2 buffer;
	
	/**
	 * Returns the buffer holding the RTP data.
	 */
	public DataBuffer2 getBuffer()
	{
		return buffer;
	}
	public void setBuffer(DataBuffer2 value) {
		buffer = value;
	}

	private long systemTimestamp = -1;
	private long arrivalTimestamp = -1;

	/**
	 * The system time (ticks) at which the packet was received.
	 */
	public long getSystemTimestamp() { return systemTimestamp; }
	public void setSystemTimestamp(long value) { systemTimestamp = value; }

	/**
	 * The time (ticks) at which the packet arrived from the network.
	 */
	public long getArrivalTimestamp() { return arrivalTimestamp; }
	public void setArrivalTimestamp(long value) { arrivalTimestamp = value; }
	
	/**
	 * Parsed fields are read lazily and cached. -1 or a false "parsed" flag means "not read yet".
	 * This works because the buffer is only set once, in parse.
	 */
	private int version = -1;	
	
	private boolean paddingFlag = false;
	private boolean paddingParsed = false;
	private int paddingLength = -1;	
	
	private boolean extensionFlag = false;
	private boolean extensionParsed = false;	
	
	private int csrcCount = -1;		
	private int payloadOffset = -1;	
	private int extensionLength = -1;
	
	/**
	 * Returns the RTP protocol version.
	 */	
	public int getVersion() {		
		
		if (version == -1) {
		
			version = getBuffer().get2BitsAt(0, 0);
		}
		
		return version;
	}
	
	/**
	 * Returns a flag that indicates that padding data is present.
	 */	
	public boolean hasPadding() {
		
	    if (!paddingParsed) {
	    
	        paddingFlag = getBuffer().isSet(0, 2);
	        paddingParsed = true;
	    }

	    return paddingFlag;
	}
	
	/**
	 * Returns the padding length, if present.
	 */	
	public int getPaddingLength() {
		
		// The padding count is the final byte of the packet, and it is zero when the padding bit
		// is clear.
		if (paddingLength == -1) {
		
		    paddingLength = hasPadding() ? getBuffer().readUnsignedByte(getBuffer().getLength() - 1) : 0;
		}
		
		return paddingLength;
	}
	
	/**
	 * Returns a flag that indicates that extension data is present.
	 */	
	public boolean hasExtension() {
		
		if (!extensionParsed) {
		
			extensionFlag = getBuffer().isSet(0, 3);
			extensionParsed = true;
		}
		
		return extensionFlag;
	}
	
	/**
	 * Returns the payload type.
	 */	
	public int getPayloadType()
	{
		if (payloadOffset == -1) {
		
		    payloadOffset = getBuffer().get7BitsAt(1, 1);
		}
		
		return payloadOffset;
	}
	
	/**
	 * Returns the number of CSRC fields.
	 */	
	public int getCsrcCount() {
		
		if (csrcCount == -1) {
		
		    csrcCount = getBuffer().get4BitsAt(0, 4);
		}
		
		return csrcCount;
	}
	
	/**
	 * Returns the standard RTP header size.
	 */	
	public static int getFixedHeaderSize() {
		
		return 12;
	}
	
	/**
	 * Returns the CSRC field length.
	 */	
	public int getCsrcLength()
	{
		return getCsrcCount() * 4;
	}
	
	/**
	 * Returns the extension length.
	 */	
	public int getExtensionLength()
	{
	    if (extensionLength == -1) {
	        // The extension length word sits 2 bytes after the CSRC list and counts 32-bit words,
	        // so 3 words means 12 bytes.
	        extensionLength = hasExtension() ? getBuffer().readShort(getHeaderLength() + 2) * 4 : 0;
	    }

	    return extensionLength;
	}
	
	/**
	 * Returns the CSRC and extension length.
	 */	
	public int getCsrcAndExtensionLength()
	{
		// The extra 4 covers the extension's own header, which is not included in its length word.
		return getCsrcLength() + (hasExtension() ? getExtensionLength() + 4 : 0);
	}
	
	/**
	 * Returns the header size.
	 */	
	public int getHeaderSize() {
		
	    return getFixedHeaderSize();
	}
	
	/**
	 * Returns the RTP header length.
	 */	
	public int getHeaderLength()
	{
		return getHeaderSize() + getCsrcLength();
	}
	
	/**
	 * Returns the start offset of the payload section.
	 */	
	public int getPayloadOffset()
	{
		return getFixedHeaderSize() + getCsrcAndExtensionLength();
	}
	
	/**
	 * Returns the start offset of the payload section.
	 */	
	public int getPayloadStart()
	{
		return getPayloadOffset();
	}
	
	private DataBuffer2 payloadSlice;
	
	/**
	 * Returns the payload length.
	 */	
	public int getPayloadLength()
	{
	    if (getBuffer() == null) {
	        return 0;
	    }
	    // Total size minus header, CSRC, extension and padding. For example, 100 bytes with a
	    // 12-byte header and 4 padding bytes gives 84.
	    return getBuffer().getLength() - getPayloadOffset() - getPaddingLength();
	}
	
	/**
	 * Returns a slice of the buffer representing the payload data.
	 */	
	public DataBuffer2 getPayloadSlice() {
		
	    // The cached slice is rebuilt whenever its length no longer matches the computed payload
	    // length.
	    if (payloadSlice == null || payloadSlice.getLength() != getPayloadLength()) {
	        payloadSlice = getBuffer().slice(getPayloadStart());
	    }

        return payloadSlice;
	}
	
    private DataBuffer2 headerSlice = null;

    /**
	 * Gets a buffer slice representing the packet header only.
	 */	
	public DataBuffer2 getHeaderSlice() {
		
        if (headerSlice == null || headerSlice.getLength() != getPayloadOffset()) {
        	headerSlice = getBuffer().slice(0, getPayloadOffset());
        }

        return headerSlice;
	}
	
	/**
	 * Creates an RTP packet instance from the specified buffer slice.
	 */	
	public static RtpPacket parse(DataBuffer2 slice) {
		
	    // Is this too short to be RTP packet?
	    if (slice.getLength() < getFixedHeaderSize())
	    {
	        return null;
	    }

        // Initialize packet
        RtpPacket packet = new RtpPacket();
        packet.setBuffer(slice);

	    // Is this an RTP packet?
	    if (packet.getVersion() != 2)
	    {
	        return null;
	    }

	    // Reject payload types 72 to 85.
        if (packet.getPayloadType() >= 72 && packet.getPayloadType() <= 85)
        {
            return null;
        }

	    // Is the CSRC blocks larger than this packet?
	    if (packet.getCsrcLength() > slice.getLength())
	    {
	        return null;
	    }

	    // Is the extension section larger than this packet?
	    if (packet.getExtensionLength() > slice.getLength())
	    {
	        return null;
	    }

	    // Is the payload section larger than this packet?
	    if (packet.getPayloadOffset() > slice.getLength())
	    {
	        return null;
	    }

	    return packet;
	}
}
