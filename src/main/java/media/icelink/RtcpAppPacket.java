/*
 * RTCP packet wrapper over a DataBuffer2 with an 8-byte header. The no-argument constructor
 * allocates the base minimum plus that header, then sets the length to the header alone.
 */
package media.icelink;

public class RtcpAppPacket extends DataBuffer
{
    public RtcpAppPacket()
    {
        this(DataBuffer2.allocate(DataBuffer.getMinLength() + RtcpAppPacket.getHeaderLength()));
        
        super.setLength(RtcpAppPacket.getHeaderLength());
    }
    
    public long getSsrc()
    {
        return super.getBufferRef().readLongAt(4);
    }

    public RtcpAppPacket(DataBuffer2 buffer)
    {
        super(buffer);
        super.setSize(RtcpAppPacket.getPacketType());
    }
    
    public static int getHeaderLength()
    {
        return 8;
    }

    public static int getPacketType()
    {
        return 204;
    }
}
