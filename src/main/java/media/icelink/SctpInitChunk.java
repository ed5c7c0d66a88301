package media.icelink;

/**
 * An SCTP INIT chunk, kept as type, flags and value bytes.
 */
class SctpInitChunk extends SctpUnknownChunk {

    public SctpInitChunk(int type, int flags, byte[] value) {
        super(type, flags, value);
    }

    public static SctpInitChunk parse(byte[] data, IntWriter bytesRead) {
        byte[] value = SctpUnknownChunk.readValue(data, bytesRead);
        return value == null ? null : new SctpInitChunk(data[0] & 0xff, data[1] & 0xff, value);
    }
}
