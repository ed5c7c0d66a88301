package media.icelink;

/**
 * One reception report block of a sender or receiver report (RFC 3550 6.4.1): the SSRC of the
 * source, fraction and number of packets lost, extended highest sequence number, jitter, last SR
 * and delay since last SR.
 */
public class Chunk
{
    private DataBuffer2 buffer;

    public Chunk(DataBuffer2 buffer)
    {
        this.buffer = buffer;
    }

    public static int getSize()
    {
        return 24;
    }

    public DataBuffer2 getBuffer()
    {
        return buffer;
    }
}
