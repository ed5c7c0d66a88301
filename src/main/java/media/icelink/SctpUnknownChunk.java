package media.icelink;

/**
 * A chunk kept as it came: type, flags and value bytes. It is written back the same way, with its
 * length field and padding to 4 bytes. The chunk types that nothing here reads field by field
 * extend it.
 */
class SctpUnknownChunk extends SctpPacket2 {

    private int flags;
    private byte[] value;

    public SctpUnknownChunk(int type, int flags, byte[] value) {
        super.setType(type);
        this.flags = flags;
        this.value = value == null ? new byte[0] : value;
    }

    public int getFlags() {
        return flags;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * Reads the header and value; bytesRead counts the padding too. A length shorter than the
     * header or longer than the data gives null and 0 bytes read.
     */
    static byte[] readValue(byte[] data, IntWriter bytesRead) {
        if (ArrayLengths.byteArrayLength(data) < 4) {
            bytesRead.setValue(0);
            return null;
        }
        int length = BitSerializer.readUInt16(data, 2, false);
        if (length < 4 || length > ArrayLengths.byteArrayLength(data)) {
            bytesRead.setValue(0);
            return null;
        }
        bytesRead.setValue(Math.min(length + SctpPacket2.paddingFor(length), ArrayLengths.byteArrayLength(data)));
        return ByteUtils.copyRange(data, 4, length - 4);
    }

    public static SctpUnknownChunk parse(byte[] data, IntWriter bytesRead) {
        byte[] value = readValue(data, bytesRead);
        return value == null ? null : new SctpUnknownChunk(data[0] & 0xff, data[1] & 0xff, value);
    }

    @Override
    public byte[] toBytes() {
        ByteBuilder builder = new ByteBuilder();
        builder.writeByte((byte)getType());
        builder.writeByte((byte)getFlags());
        builder.writeBytes(BitSerializer.writeUInt16(4 + ArrayLengths.byteArrayLength(value), false));
        builder.writeBytes(value);
        SctpPacket2.padPacket(builder);
        return builder.toArray();
    }
}
