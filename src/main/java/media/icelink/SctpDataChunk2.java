package media.icelink;

/** 
 * SCTP DATA chunk.
 */
class SctpDataChunk2 extends RtcpPacket
{
	   /**
     * Initializes a new instance of the <see cref="SctpDataChunk2"/> class.
     * @param tsn TSN field of the DATA packet
     */
    public SctpDataChunk2(long tsn)
    {
        // Every instance has chunk type 9, and serializeChunk writes exactly 8 bytes: type, a
        // fixed length of 8, then the TSN.
        super.setType(9);
        setTsn(tsn);
    }
	
    /**
	 * Serializes/transmits the DATA chunk portion of a packet.
	 * @param chunk DATA chunk.
	 * @return Byte buffer with data.
	 */
	public static byte[] serializeChunk(SctpDataChunk2 chunk)
	{
        // Declare.
        ByteBuilder d = new ByteBuilder();

        // Chunk type.
        d.append(BitSerializer.writeUInt16(chunk.getType(), false));

        // Length
        d.append(BitSerializer.writeUInt16(8, false));

        // TSN.
        d.append(BitSerializer.writeUInt32(chunk.getTsn(), false));

        // Return.
        return d.toArray();
    }
	
    /**
	 * Parses/receives a DATA chunk portion.
	 * @param buffer Chunk start.
	 * @param bytesError Where parsed length should be placed.
	 * @return New DATA chunk.
	 */
	public static SctpDataChunk2 parseChunk(byte[] buffer, IntWriter bytesError)
    {
        // Error the whole block if something goes wrong.
        try
        {
            // Parsed length.
            bytesError.setValue(8);

            // Logged for every parsed chunk, since this form carries only the TSN and no user
            // data.
            Log.debug(Strings.formatArray("SCTP Error: no user data transmitted in DATA chunk.", new Object[0]));

            // TSN.
            long tsn = BitSerializer.readUInt32(buffer, 4, false);

            // Return.
            return new SctpDataChunk2(tsn);
        }
        catch (Exception e)
        {
            // Report that we could not parse.
            bytesError.setValue(0);
            // A buffer too short for the TSN at offset 4 lands here. The parsed length is reset
            // from 8 to 0 so the caller can tell that nothing was consumed.
            return null;
        }
    }

    /**
     * Serializes an SCTP packet to bytes.
     * @return Serialized packet as bytes.
     */
    @Override
    public byte[] toBytes()
    {
        return serializeChunk(this);
    }


    /**
     * Gets TSN field.
     * @return TSN field of the packet.
     */
    public long getTsn()
    {
        return tsn;
    }

    /**
     * Sets TSN field.
     */
    public void setTsn(long tsn)
    {
        this.tsn = tsn;
    }

    /**
     * Held as a long so the full unsigned 32-bit TSN fits.
     */
    private long tsn;
 
}
