/*
 * Models a four-byte chunk made of a type byte and a flag byte. serialize writes the type, the
 * flag as 1 or 0, and the value 4 as a 16-bit field at offset 2; parse reads only the flag at
 * index 1.
 */
package media.icelink;

class HeartbeatChunk extends ToggleableBase {
    public boolean isFlag() {
        return _flag;
    }
    public void setFlag(boolean value) {
        _flag = value;
    }
    private boolean _flag;

    public HeartbeatChunk(boolean flag) {
        super();
        setEnabled(false);
        setType(ByteCodes.getShutdownComplete());
        setFlag(flag);
        setComplete(false);
    }

    public static byte[] serialize(HeartbeatChunk chunk) {
        final ByteBuilder writer = new ByteBuilder();
        writer.writeByte(((byte)chunk.getType()));
        writer.writeByte((chunk.isFlag() ? ((byte)1) : ((byte)0)));
        writer.writeBytesAt(2, BitSerializer.writeUInt16(4, false));
        return writer.toByteArray();
    }

    public static HeartbeatChunk parse(byte[] bits, IntWriter totalBytesRead) {
        try {
            // Any byte other than 1 reads as false. An array too short to index throws, which is
            // caught so the caller gets null and 0 bytes read.
            final boolean flag = bits[1] == 1;
            // Reports 4 without reading the length field at offset 2.
            totalBytesRead.write(4);
            return new HeartbeatChunk(flag);
        }
        catch(final Exception e) {
            totalBytesRead.write(0);
            return null;
        }
    }

    @Override
    public byte[] toBytes() {
        return serialize(this);
    }
}
