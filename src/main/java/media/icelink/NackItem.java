package media.icelink;

/**
 * One generic NACK (RFC 4585 6.2.1): the packet ID (PID) of a lost packet and a bitmask of the 16
 * packets after it that are lost too (BLP), 16 bits each.
 */
public class NackItem
{
    private DataBuffer2 buffer;

    public NackItem(DataBuffer2 buffer)
    {
        this.buffer = buffer;
    }

    public static int getSize()
    {
        return 4;
    }

    public DataBuffer2 toBuffer()
    {
        return buffer;
    }
}
