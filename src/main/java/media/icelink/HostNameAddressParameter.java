/*
 * Builds, serializes and parses a parameter that carries a host name as UTF-8 text. encode writes
 * a two-byte type of 11, a two-byte length and the text bytes, then pads the buffer. parse reads
 * the length back and decodes the text that follows the 4-byte header. toBytes goes through
 * encode.
 */
package media.icelink;

class HostNameAddressParameter extends SctpParameter {
    //region Constructors

    public HostNameAddressParameter(final String hostName) {
        super();
        // The flags get the same value 11 that encode writes as the type field.
        super.setFlags(11);
        this.setHostName(hostName);
    }

    //endregion

    //region Functions

    public static byte[] encode(HostNameAddressParameter parameter) {
        ByteBuilder buffer = new ByteBuilder();
        buffer.write(
            BitSerializer.writeUInt16(
                11, false));
        byte[] hostNameBytes = Utf8Codec2.create().encode(parameter.getHostName());
        int hostNameBytesLength = ArrayLengths.byteArrayLength(hostNameBytes);
        // The length counts the 4 header bytes plus the text bytes, so "ab" gives 4 + 2 = 6.
        buffer.write(
            BitSerializer.writeUInt16(4 + hostNameBytesLength, false));
        buffer.write(hostNameBytes);
        // Padding is added after the length field is written, so it is never counted in that
        // length.
        SctpPacket2.padPacket(
            buffer);

        return buffer.toByteArray();
    }

    public static HostNameAddressParameter parse(byte[] data, IntWriter bytesRead) {
        try {
            int length = BitSerializer.readUInt16(data, 2, false);
            // bytesRead gets the declared length, which does not cover any padding that follows.
            bytesRead.write(length);
            return new HostNameAddressParameter(
                Utf8Codec2.create().decode(
                    data,
                    4, //offset
                    length - 4));
        }
        catch (Exception ex) {
            Log.debug("Could not read HostNameAddressChunkParameter.");
        }

        // Reached only after an exception. It overwrites any length already written, so callers
        // see 0 alongside the null result.
        bytesRead.write(0);
        return null;
    }

    @Override
    public byte[] toBytes() {
        return HostNameAddressParameter.encode(this);
    }

    //endregion

    //region Properties

    private String hostName;

    public String getHostName() {
        return this.hostName;
    }

    public void setHostName(String value) {
        this.hostName = value;
    }

    //endregion
}
