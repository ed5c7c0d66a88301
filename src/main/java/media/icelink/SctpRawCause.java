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
