package media.icelink;

/**
 * RTCP receiver report (RFC 3550 6.4.2): the common header, the reporter's SSRC and the report
 * blocks.
 */
public class GenericChunk extends SctpPacket
{
    public static int getPacketType()
    {
        return 201;
    }

    public GenericChunk(DataBuffer2 buffer)
    {
        super(getPacketType(), DataBuffer.getMinLength() + SctpPacket.getHeaderSize(), buffer);
    }

    /**
     * A receiver report of the given reporter SSRC with the given report blocks.
     */
    public GenericChunk(long ssrc, Chunk[] blocks)
    {
        super(getPacketType(), blocks);
        setLongValue(ssrc);
    }
}
