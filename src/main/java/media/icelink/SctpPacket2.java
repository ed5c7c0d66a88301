package media.icelink;

/// <summary>
/// An SCTP chunk.
/// </summary>
abstract class SctpPacket2 {

	private TimeSource owner;

	public TimeSource getOwner()
	{
		return owner;
	}

	private int type;

	/// <summary>
	/// The type of the packet.
	/// </summary>
	public int getType()
	{
		return type;
	}

	private boolean complete;

	/// <summary>
	/// Whether or not this packet is a complete message.
	/// </summary>
	public boolean isComplete()
	{
		return complete;
	}

	public void setOwner(TimeSource value)
	{
		owner = value;
	}

	/// <summary>
	/// The type of the packet.
	/// </summary>
	protected void setType(int value)
	{
		type = value;
	}

	/// <summary>
	/// Whether or not this packet is a complete message.
	/// </summary>
	protected void setComplete(boolean value)
	{
		complete = value;
	}

	protected SctpPacket2() {
	}

	/**
	 * Appends zero-valued bytes so the builder length becomes a multiple of 4. A length that is
	 * already aligned gets nothing.
	 */
	static public void padPacket(ByteBuilder builder) {
		int padLength = SctpPacket2.paddingFor(builder.getLength());
		builder.append(new byte[padLength]);
	}

	/// <summary>
	/// Calculates the number of padding bytes for a given size.
	/// </summary>
	/// <param name="size">The number of bytes.</param>
	/// <returns>The number of bytes.</returns>
	static public int paddingFor(int size) {
		// Example: size 13 gives 13 % 4 = 1, so 4 - 1 = 3 padding bytes. Size 12 gives 0.
		int padLength = size % 4;
	    if (padLength == 0)
	    {
	    	padLength = 0;
	    }
	    else
	    {
	    	padLength = 4 - padLength;
	    }
	    return padLength;
	}

	/// <summary>
	/// Parses a series of bytes for a SCTP packet.
	/// </summary>
	/// <param name="data">The series of bytes that may be parsed.</param>
	static public SctpPacket2 parse(byte[] data, int offset, IntWriter bytesParsed) {
		byte[] chunk;
		try
		{
			// Copies from offset to the end, so each chunk parser sees the chunk type at index 0.
			// An offset past the end makes a negative length; the catch reports 0 bytes parsed and
			// returns null.
			chunk = new byte[ArrayLengths.byteArrayLength(data) - offset];
			ByteUtils.copy(data, offset, chunk, 0, ArrayLengths.byteArrayLength(chunk));
		} catch (Exception ex) {
			Log.error("SCTP: could not read SCTP packet");
	    	bytesParsed.setValue(0);
	    	return null;
		}

		// Dispatches on the first byte, the chunk type. Each branch hands bytesParsed to the
		// matching parser.
		if (chunk[0] == ByteCodes.getInit()) {
			return SctpInitChunk.parse(chunk, bytesParsed);
	    }
	    if (chunk[0] == ByteCodes.getCookieAck()) {
	    	CookieAckChunk cookieAckChunk = CookieAckChunk.parse(chunk, bytesParsed);
	    	return cookieAckChunk;
	    }
	    if (chunk[0] == ByteCodes.getCookieEcho()) {
	    	SctpCookieEchoChunk sctpCookieEchoChunk = SctpCookieEchoChunk.parse(chunk, bytesParsed);
	    	return sctpCookieEchoChunk;
	    }
	    if (chunk[0] == ByteCodes.getData()) {
	    	SctpDataChunk sctpDataChunk = SctpDataChunk.parse(chunk, bytesParsed);
	    	return sctpDataChunk;
	    }
	    if (chunk[0] == ByteCodes.getError()) {
	    	SctpErrorChunk sctpErrorChunk = SctpErrorChunk.parse(chunk, bytesParsed);
	    	return sctpErrorChunk;
	    }
	    if (chunk[0] == ByteCodes.getAbort()) {
	    	SctpAbortChunk sctpAbortChunk = SctpAbortChunk.parse(chunk, bytesParsed);
	    	return sctpAbortChunk;
	    }
	    if (chunk[0] == ByteCodes.getHeartbeatAck()) {
	    	SctpHeartbeatAckChunk sctpHeartbeatAckChunk = SctpHeartbeatAckChunk.parse(chunk, bytesParsed);
	    	return sctpHeartbeatAckChunk;
	    }
	    if (chunk[0] == ByteCodes.getSack()) {
	    	SctpSackChunk sctpSackChunk = SctpSackChunk.parse(chunk, bytesParsed);
	    	return sctpSackChunk;
	    }
		if (chunk[0] == ByteCodes.getInitAck()) {
	    	SctpInitAckChunk sctpInitAckChunk = SctpInitAckChunk.parse(chunk, bytesParsed);
	    	return sctpInitAckChunk;
	    }
	    if (chunk[0] == ByteCodes.getReConfig()) {
	    	SctpReconfigChunk sctpReconfigChunk = SctpReconfigChunk.parse(chunk, bytesParsed);
	    	return sctpReconfigChunk;
	    }
	    if (chunk[0] == ByteCodes.getIData()) {
	    	SctpIDataChunk sctpIDataChunk = SctpIDataChunk.parse(chunk, bytesParsed);
	    	return sctpIDataChunk;
	    }
	    if (chunk[0] == ByteCodes.getHeartbeat()) {
	    	SctpHeartbeatChunk sctpHeartbeatChunk = SctpHeartbeatChunk.parse(chunk, bytesParsed);
	    	return sctpHeartbeatChunk;
	    }
	    if (chunk[0] == ByteCodes.getShutdownComplete()) {
	    	HeartbeatChunk heartbeatChunk = HeartbeatChunk.parse(chunk, bytesParsed);
	    	return heartbeatChunk;
	    }
	    if (chunk[0] == ByteCodes.getPad()) {
	    	PaddingChunk paddingChunk = PaddingChunk.parse(chunk, bytesParsed);
	    	return paddingChunk;
	    }
	    if (chunk[0] == ByteCodes.getForwardTsn()) {
	    	SctpForwardTsnChunk forwardTsnChunk = SctpForwardTsnChunk.parse(chunk, bytesParsed);
	    	return forwardTsnChunk;
	    }
		// An unrecognised type is still parsed into an SctpUnknownChunk rather than returning
		// null.
		Log.debug(Strings.format("SCTP received unrecognized chunk type {0}", IntegerFormatter.format((int)chunk[0])));
		SctpUnknownChunk sctpUnknownChunk = SctpUnknownChunk.parse(chunk, bytesParsed);
		return sctpUnknownChunk;
	}

	/// <summary>
	/// Converts the packet to an array of bytes.
	/// </summary>
	/// <returns>An array of bytes.</returns>
	abstract public byte[] toBytes();

	/// <summary>
	/// Determines whether or not this chunk is not skippable.
	/// </summary>
	public boolean isNotSkippable()
	{
		// Not skippable when the high bit of the type is clear. Example: type 0x0A gives 0x0A &
		// 0x80 = 0, so true; 0x80 gives false.
		return (((byte)getType()) & 0x80) != 0x80;
	}

	/// <summary>
	/// Determines whether or not this chunk is unordered.
	/// </summary>
	public boolean isUnordered()
	{
		// Unordered when bit 0x40 of the type is set. Example: 0x40 gives true, 0x0A gives false.
		return (((byte)getType()) & 0x40) == 0x40;
	}
}
