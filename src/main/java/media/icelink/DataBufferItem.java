package media.icelink;

/**
 * One entry of a full intra request (RFC 5104 4.3.1.1): the SSRC of the media sender that is to send
 * a decoder refresh point, a command sequence number and three reserved bytes.
 */
public class DataBufferItem
{
    private DataBuffer2 buffer;

    public DataBufferItem(DataBuffer2 buffer)
    {
        this.buffer = buffer;
    }

    /** An entry for the given media sender, with sequence number 0. */
    public DataBufferItem(long ssrc)
    {
        this(DataBuffer2.allocate(getSize()));
        buffer.writeLongAt(ssrc, 0);
    }

    public static int getSize()
    {
        return 8;
    }

    public DataBuffer2 getBuffer()
    {
        return buffer;
    }
}
