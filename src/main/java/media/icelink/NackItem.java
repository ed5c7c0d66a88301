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

    public NackItem()
    {
        this(DataBuffer2.allocate(getSize()));
    }

    public void setPacketId(int value)
    {
        buffer.writeShortAt(value, 0);
    }

    /**
     * Marks the packet that many after the packet ID as lost (1 to 16), or clears the mark.
     */
    public void setLost(int offset, boolean lost)
    {
        int mask = 1 << (offset - 1);
        int bits = buffer.readShort(2);
        buffer.writeShortAt(lost ? bits | mask : bits & ~mask, 2);
    }

    public int getPacketId()
    {
        return buffer.readShort(0);
    }

    /**
     * Whether the packet that many after the packet ID (1 to 16) is marked as lost.
     */
    public boolean isLost(int offset)
    {
        return (buffer.readShort(2) & (1 << (offset - 1))) != 0;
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
