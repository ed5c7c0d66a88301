/*
 * SCTP DATA chunk with its fields, wire parsing and serialization, plus static helpers for
 * wrapping 32-bit TSN and 16-bit stream-sequence arithmetic. parse reads a flags byte and a
 * 16-byte header, copies the payload and reports the chunk length plus padding through bytesRead;
 * serialize writes the same layout. The TSN helpers treat values as unsigned 32-bit numbers held
 * in a long and judge order across the wrap by whether one value is near the top of the range and
 * the other near the bottom.
 */
package media.icelink;

class SctpDataChunk extends SctpPacket2 {
	
	public static long addTsn(long tsn, long add) {
		

		
		// A sum above 4294967295 wraps once: 4294967295 + 1 = 4294967296, minus 1 minus
		// 4294967295, gives 0.
		long result = tsn + add;
		
		if (result > 0xFFFFFFFFL)
		{
		    result = result - 1L - (long)0xFFFFFFFFL;
		}

		return result;
	}
	
	public static int compareTsn(long tsn1, long tsn2) {
		

		
		// Returns 0 for equal, 1 when tsn1 counts as later and 2 when tsn2 does, not the usual
		// negative or positive convention. Negative values rank below non-negative ones. Across
		// the wrap, tsn1 = 4000000000 and tsn2 = 5 give 2, so 5 is treated as following the wrap.
		if (tsn1 == tsn2)
		{
		    return 0;
		}
		else if (tsn1 >= 0 && tsn2 < 0)
		{
		    return 1;
		}
		else if (tsn1 < 0)
		{
		    return 2;
		}
		else if ((double)tsn1 > 3.435973836E09 && tsn2 < 8.58993459E08)
		{
		    return 2;
		}
		else if ((double)tsn2 > 3.435973836E09 && tsn1 < 8.58993459E08)
		{
		    return 1;
		}
		else if (tsn1 > tsn2)
		{
		    return 1;
		}
		return 2;
	}
	
	public static long maxTsn(long tsn1, long tsn2) {
		

		// On a tie, or when tsn2 is later, tsn2 is returned.
		if (SctpDataChunk.compareTsn(tsn1, tsn2) == 1)
		{
		    return tsn1;
		}
		else
		{
		    return tsn2;
		}
	}
	
	public static long minTsn(long tsn1, long tsn2) {
		

		if (SctpDataChunk.compareTsn(tsn1, tsn2) == 1)
		{
		    return tsn2;
		}
		else
		{
		    return tsn1;
		}
	}
	
	public static long nextTsn(long tsn) {

		long result = tsn;		
		// 4294967295, or anything above 4294967294, wraps to 0; any other value goes up by one.
		if (result > 4294967294L)
		{
		    result = 0;
		}
		else
		{
		    result++;
		}
		return result;
	}
	
	public static int nextStreamSequence(int streamSequence) {
		
		int result = streamSequence;

		// Stream sequences wrap from 65535 back to 0.
		if (result > 65534)
		{
		    result = 0;
		}
		else
		{
		    result++;
		}

		return result;
	}
	
	public static long previousTsn(long tsn) {
		

		// Zero and negative inputs step back to 4294967295, the top of the 32-bit range.
		if (tsn <= 0)
		{
		    return 4294967295L;
		}
		return tsn - 1;
	}
	
	public static long subtractTsn(long tsn1, long tsn2) {
		

		// Distance forward from tsn2 to tsn1, and 0 when either is negative. Across the wrap, tsn2
		// = 4294967290 and tsn1 = 3 give 4294967295 - 4294967290 + 1 + 3 = 9. Otherwise it is a
		// plain difference, which can be negative.
		long result = 0;

		if (tsn1 < 0 || tsn2 < 0)
		{
		}
		else if ((double)tsn2 > 3.435973836E09 && tsn1 < 8.58993459E08)
		{
		    result = 4294967295L - tsn2 + 1L + tsn1;
		}
		else
		{
		    result = tsn1 - tsn2;
		}

	    return result;
	}
		
	private long tsn;		
	public long getTsn() {		
		return tsn;
	}
	
	private boolean ending;
	public boolean isEnding() {
		return ending;
	}
	
	private byte[] payload;
	public byte[] getPayload() {
		return payload;
	}
	
	private boolean acknowledged;
	private boolean abandoned;
	private long sentTime;
	private boolean beginning;
	
	private boolean immediate;
	private boolean unordered;
	private BufferTransfer association;
	
	private long payloadProtocolId;
	private int streamId;	
	private int streamSequence;
	
	/**
	 * The buffer must begin at the chunk type byte, with flags at 1, length at 2, TSN at 4, stream
	 * id at 8, sequence at 10, protocol id at 12 and payload from 16. Any exception, such as a
	 * short buffer or a length below 16, which gives a negative array size, is logged and yields
	 * null with bytesRead 0.
	 */
	public static SctpDataChunk parse(byte[] buffer, IntWriter bytesRead)
	{
		

	    try
	    {
	        // Flag bits are 0x01 ending, 0x02 beginning, 0x04 unordered and 0x08 immediate;
	        // serialize writes the same bits.
	        boolean ending = (buffer[1] & 0x01) == 0x01;
	        boolean beginning = (buffer[1] & 0x02) == 0x02;
	        boolean unordered = (buffer[1] & 0x04) == 0x04;
	        boolean immediate = (buffer[1] & 0x08) == 0x08;

	        // Read properties from chunk header
	        int chunkLength = BitSerializer.readUInt16(buffer, 2, false);
	        long tsn = BitSerializer.readUInt32(buffer, 4, false);
	        int streamId = BitSerializer.readUInt16(buffer, 8, false);
	        int streamSequence = BitSerializer.readUInt16(buffer, 10, false);
	        long payloadProtocolId = BitSerializer.readUInt32(buffer, 12, false);

	        // Initialize payload
	        int payloadLength = chunkLength - 16;
	        // The payload is every chunk byte after the 16-byte header. Padding is not part of
	        // chunkLength but is added to bytesRead, so the caller skips it.
	        byte[] payload = new byte[payloadLength];
	    	ByteUtils.copy(buffer, 16, payload, 0, payloadLength);

	        // Return bytes read
	        bytesRead.setValue(chunkLength + SctpPacket2.paddingFor(chunkLength));

	        // Create instance
	        SctpDataChunk chunk = new SctpDataChunk(unordered, beginning, ending, tsn, streamId, streamSequence, payloadProtocolId, payload, immediate);

	        return chunk;
	    }
	    catch (Exception ex)
	    {
	        Log.warn("Could not parse SCTP Data chunk");
	    }

	    // Did not parse properly, report an error
	    bytesRead.setValue(0);
	    return null;
	}
	
	/**
	 * The type and flags go first, then the body; once the size is known, the 2-byte length is
	 * inserted at offset 2 and counts itself. padPacket runs after that, so the length excludes
	 * whatever padding it appends.
	 */
	public static byte[] serialize(SctpDataChunk chunk)
	{
		

		// Initialize buffer
        ByteBuilder stream = new ByteBuilder();

	    // Write type
        stream.appendByte((byte)chunk.getType());

        // Write flags
        stream.appendByte((byte)(
              (chunk.isEnding() ? 0x01 : 0)
            | (chunk.isBeginning() ? 0x02 : 0)
            | (chunk.isUnordered2() ? 0x04 : 0)
            | (chunk.isImmediate() ? 0x08 : 0)));
	        
	    // Build chunk
	    stream.appendBytes(BitSerializer.writeUInt32(chunk.getTsn(), false));
	    stream.appendBytes(BitSerializer.writeUInt16(chunk.getStreamId(), false));
		stream.appendBytes(BitSerializer.writeUInt16(chunk.getStreamSequence(), false));
		stream.appendBytes(BitSerializer.writeUInt32(chunk.getPayloadProtocolId(), false));
		stream.appendBytes(chunk.getPayload());	

	    // Write length
	    int length = stream.getLength() + 2;  // Include length in length
	    stream.insertBytes(2, BitSerializer.writeUInt16(length, false));

	    // Add padding
	    padPacket(stream);

	    // Return result
	    return stream.toArray();
	}
	
	public SctpDataChunk(boolean unordered, boolean beginning, boolean ending, long tsn, int streamId, int streamSequence, long payloadProtocolId, byte[] payload, boolean immediate)
	{
		
		// New chunks start not abandoned, with sentTime -1 and complete false.
		super.setType(ByteCodes.getData());
		this.setUnordered(unordered);
		this.setEnding(ending);
		this.setBeginning(beginning);
		this.setTsn(tsn);
		this.setStreamId(streamId);
		this.setStreamSequence(streamSequence);
		this.setPayloadProtocolId(payloadProtocolId);
		this.setPayload(payload);
		this.setImmediate(immediate);
		this.setAbandoned(false);
		this.setSentTime(-1);
		super.setComplete(false);
	}
		
	
	public boolean isAcknowledged() {
		return acknowledged;
	}
	public void setAcknowledged(boolean value) {		
		acknowledged = value;
	}
	
	public boolean isBeginning() {
		return beginning;
	}
	public void setBeginning(boolean value) {		
		beginning = value;
	}
	
	public boolean isUnordered2() {
		return unordered;
	}
	public void setUnordered(boolean value) {		
		unordered = value;
	}
	
	BufferTransfer getAssociation() {
		return association;
	}
	void setAssociation(BufferTransfer value) {		
		association = value;
	}
	
	public long getPayloadProtocolId() {
		return payloadProtocolId;
	}
	public void setPayloadProtocolId(long value) {		
		payloadProtocolId = value;
	}
	
	public boolean isAbandoned() {
		return abandoned;
	}
	public void setAbandoned(boolean value) {		
		abandoned = value;
	}
	
	public boolean isImmediate() {
		return immediate;
	}
	public void setImmediate(boolean value) {		
		immediate = value;
	}
	
	public int getStreamId() {
		return streamId;
	}
	public void setStreamId(int value) {		
		streamId = value;
	}

	public int getStreamSequence() {
		return streamSequence;
	}
	public void setStreamSequence(int value) {		
		streamSequence = value;
	}
	
	public long getSentTime() {
		return sentTime;
	}
	public void setSentTime(long value) {		
		sentTime = value;
	}
	
	public void setTsn(long value) {		
		tsn = value;
	}
	public void setEnding(boolean value) {		
		ending = value;
	}
	public void setPayload(byte[] value) {		
		payload = value;
	}
	
	@Override
	public byte[] toBytes()
	{
	    return serialize(this);
	}
	
	@Override
	public boolean equals(Object obj)
	{	
		// Chunks are equal when their TSNs match; a null or non-chunk argument throws inside the
		// try and yields false.
		try
		{
	        long tsn = ((SctpDataChunk)obj).getTsn();
			return getTsn() == tsn;
		}
		catch (Exception ex)
		{
		}		
		return false;
	}
	
	@Override
	public int hashCode()
	{	
		return super.hashCode();
	}
	
	@Override
	public String toString()
	{
		return LongStrings.toText(getTsn());
	}
}
