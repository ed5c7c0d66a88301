package media.icelink;

/**
 * An RTCP feedback packet (RFC 4585 6.1): the common header with the feedback message type in its
 * count field, the SSRC of the packet's sender, the SSRC of the media source, then the feedback
 * control information (the payload). Transport-layer feedback (type 205) unless a subclass gives
 * another packet type.
 */
public abstract class FeedbackPacket extends DataBuffer
{
    /** The packet type of transport-layer feedback. */
    public static int getFeedbackType()
    {
        return 205;
    }

    public FeedbackPacket(int format)
    {
        this(format, getFeedbackType());
    }

    public FeedbackPacket(int format, DataBuffer2 buffer)
    {
        this(format, getFeedbackType(), buffer);
    }

    public FeedbackPacket(int format, int type)
    {
        this(format, type, DataBuffer2.allocate(DataBuffer.getMinLength() + RtcpHeader.getHeaderLength()));
    }

    /**
     * Wraps the buffer, which holds one whole packet, and writes its header: the message type, the
     * packet type and the length of the buffer.
     */
    public FeedbackPacket(int format, int type, DataBuffer2 buffer)
    {
        super(buffer);
        super.setType(format);
        super.setSize(type);
        super.setLength(buffer.getLength() - DataBuffer.getMinLength());
    }

    /** The feedback message type. */
    public int getFeedbackFormat()
    {
        return super.getLength();
    }

    /** The SSRC of the media source that the feedback is about. */
    public long getMediaSourceId()
    {
        return super.getBufferRef().readLongAt(DataBuffer.getMinLength() + 4);
    }

    public void setMediaSourceId(long value)
    {
        super.getBufferRef().writeLongAt(value, DataBuffer.getMinLength() + 4);
    }

    public DataBuffer2 getDataBuffer()
    {
        return super.getBufferRef();
    }

    /** The length of the common header and the two SSRCs. */
    public int getHeaderLength()
    {
        return DataBuffer.getMinLength() + RtcpHeader.getHeaderLength();
    }

    /** The feedback control information, or null if the packet is too short to hold its header. */
    public DataBuffer2 getPayloadBuffer()
    {
        return super.getBufferRef().slice(getHeaderLength());
    }
}
