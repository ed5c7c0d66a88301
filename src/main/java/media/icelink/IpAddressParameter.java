package media.icelink;

/**
 * The parameter of type 0x8002 that an INIT ACK's transport config takes its address value from:
 * the bytes after its 4-byte header.
 */
class IpAddressParameter extends SupportedExtensionsChunk {

    public IpAddressParameter(byte[] data) {
        super(data);
    }

    public byte[] getAddress() {
        return getData();
    }

    public static IpAddressParameter parse(byte[] bytes, IntWriter bytesUsed) {
        try {
            IpAddressParameter result = new IpAddressParameter(bytes);
            int length = BitSerializer.readUInt16(bytes, 2, false);
            bytesUsed.setValue(Math.min(length + SctpPacket2.paddingFor(length), ArrayLengths.byteArrayLength(bytes)));
            return result;
        } catch (Exception ex) {
            bytesUsed.setValue(0);
            return null;
        }
    }
}
