package media.icelink;

/**
 * One chunk of an SDES packet (RFC 3550 6.5): an SSRC or CSRC, then items of a type byte, a length
 * byte and text, ended by a null byte and padded to the next 32-bit boundary.
 */
public class SourceDescriptionChunk
{
    private DataBuffer2 buffer;

    /** Reads the chunk that starts at the position in the packet's buffer. */
    public SourceDescriptionChunk(DataBuffer2 packet, int position)
    {
        int index = position + 4;
        while (packet.readUnsignedByte(index) != 0)
        {
            index += 2 + packet.readUnsignedByte(index + 1);
        }
        index += 4 - ((index - position) % 4);
        buffer = packet.slice(position, index - position);
    }

    /** The chunk's length in bytes, padding included. */
    public int getSize()
    {
        return buffer.getLength();
    }

    public DataBuffer2 getBuffer()
    {
        return buffer;
    }
}
