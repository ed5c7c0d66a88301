package media.icelink;

/**
 * An SCTP error cause kept as its code and information bytes, written back with its length field
 * and padding to 4 bytes. The causes that nothing here reads field by field extend it.
 */
class SctpRawCause extends RtcpPacket {

    private byte[] information;

    public SctpRawCause(int code, byte[] information) {
        super.setType(code);
        this.information = information == null ? new byte[0] : information;
    }

    public byte[] getInformation() {
        return information;
    }

    /**
     * Reads the information bytes; bytesRead counts the padding too. A length shorter than the
     * header or longer than the data gives null and 0 bytes read.
     */
    static byte[] readInformation(byte[] data, IntWriter bytesRead) {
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

    @Override
    public byte[] toBytes() {
        ByteBuilder builder = new ByteBuilder();
        builder.writeBytes(BitSerializer.writeUInt16(getType(), false));
        builder.writeBytes(BitSerializer.writeUInt16(4 + ArrayLengths.byteArrayLength(information), false));
        builder.writeBytes(information);
        SctpPacket2.padPacket(builder);
        return builder.toArray();
    }
}
