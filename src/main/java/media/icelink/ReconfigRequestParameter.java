/*
 * Parses one parameter: it keeps the whole array it is given and reports the bytes it takes up,
 * which are its length field plus padding, capped at the array's length.
 */
package media.icelink;

/**
 * The parameter of type 0x8005, kept as its body bytes.
 */
class ReconfigRequestParameter extends SupportedExtensionsChunk {

    public ReconfigRequestParameter(byte[] data) {
        super(data);
    }

    public static ReconfigRequestParameter parse(byte[] bytes, IntWriter bytesUsed) {
        try {
            ReconfigRequestParameter result = new ReconfigRequestParameter(bytes);
            int length = BitSerializer.readUInt16(bytes, 2, false);
            bytesUsed.setValue(Math.min(length + SctpPacket2.paddingFor(length), ArrayLengths.byteArrayLength(bytes)));
            return result;
        } catch (Exception ex) {
            // Any exception while reading gives null with zero bytes used, so the caller can tell
            // that nothing was consumed.
            bytesUsed.setValue(0);
            return null;
        }
    }
}
