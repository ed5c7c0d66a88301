package media.icelink;

/**
 * The common header of one RTCP packet (RFC 3550 6.4.1): version (2 bits), padding, a 5-bit count
 * (reception report count, source count or feedback format), the packet type and the length in
 * 32-bit words less one. It reads and writes the first four bytes of its packet's buffer.
 */
class DataChunk
{
    private DataBuffer2 buffer;

    public DataChunk(DataBuffer2 buffer)
    {
        this.buffer = buffer;
    }

    /** The packet's bytes, header included. */
    public DataBuffer2 getBuffer()
    {
        return buffer;
    }

    /** The packet type (200 SR, 201 RR, 202 SDES, 203 BYE, 204 APP, 205 RTPFB, 206 PSFB). */
    public int getType()
    {
        return buffer.readUnsignedByte(1);
    }

    /** The 5-bit count field: report count, source count or feedback message type. */
    public int getLength()
    {
        return buffer.get5BitsAt(0, 3);
    }

    /** Sets the 5-bit count field. */
    public void setType(int count)
    {
        buffer.put5BitsAt(count, 0, 3);
    }

    /** Sets the packet type, and the version, which is 2 for every RTCP packet. */
    public void setSize(int packetType)
    {
        buffer.put2BitsAt(2, 0, 0);
        buffer.writeByteAt(packetType, 1);
    }

    /** Sets the length field from the length in bytes of what follows the 4-byte header. */
    public void setLength(int bodyLength)
    {
        buffer.writeShortAt(bodyLength / 4, 2);
    }

    /** What follows the 4-byte header. */
    public DataBuffer2 getData()
    {
        return buffer.slice(4);
    }
}
