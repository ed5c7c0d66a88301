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

    private int fractionLost;
    private int cumulativeLost;

    public Chunk()
    {
        this(DataBuffer2.allocate(getSize()));
    }

    public void setSsrc(long value)
    {
        buffer.writeLongAt(value, 0);
    }

    public void setFractionLost(short value)
    {
        fractionLost = value;
        writeLost();
    }

    public void setCumulativeLost(int value)
    {
        cumulativeLost = value;
        writeLost();
    }

    /**
     * Clamps the number lost to the signed 24 bits that the block holds.
     */
    public void normalize()
    {
        setCumulativeLost(Math.max(-0x800000, Math.min(0x7FFFFF, cumulativeLost)));
    }

    private void writeLost()
    {
        buffer.writeLongAt(((long)(fractionLost & 0xFF) << 24) | (cumulativeLost & 0xFFFFFF), 4);
    }

    public void setHighestSequenceNumber(long value)
    {
        buffer.writeLongAt(value & 0xFFFFFFFFL, 8);
    }

    public void setJitter(long value)
    {
        buffer.writeLongAt(value, 12);
    }

    public void setLastSenderReport(long value)
    {
        buffer.writeLongAt(value, 16);
    }

    public void setDelaySinceLastSenderReport(long value)
    {
        buffer.writeLongAt(value, 20);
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
