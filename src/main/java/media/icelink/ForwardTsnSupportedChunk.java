/*
 * Represents a fixed four-byte SCTP parameter: encodeBody writes the code 49152 followed by the
 * version field, and parse builds a fresh instance instead of decoding the buffer.
 */
package media.icelink;

class ForwardTsnSupportedChunk extends SctpParameter {

    public ForwardTsnSupportedChunk() {
        super.setFlags(49152);
    }

    private int version = 0x00000004;

    public static byte[] encodeBody(ForwardTsnSupportedChunk fwdSupportedParam)
    {
        ByteBuilder bytes = new ByteBuilder();

        bytes.append(BitSerializer.writeUInt16(49152, false));
        bytes.append(BitSerializer.writeUInt16(fwdSupportedParam.version, false));

        return bytes.toArray();
    }

    public static ForwardTsnSupportedChunk parse(byte[] dataPacket, IntWriter bytesRead)
    {
        try
        {
            // The reported length is fixed at four bytes and dataPacket is never read, so the
            // result always carries the default version 4.
            bytesRead.setValue(4);

            return new ForwardTsnSupportedChunk();
        }
        catch (Exception ex)
        {
            bytesRead.setValue(0);
            Log.debug("Could not read ForwardTSNSupportedChunkParameter.");

            return null;
        }
    }

    @Override
    public byte[] toBytes()
    {
        return ForwardTsnSupportedChunk.encodeBody(this);
    }
}
