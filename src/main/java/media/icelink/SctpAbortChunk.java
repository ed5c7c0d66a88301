package media.icelink;

/**
 * An SCTP ABORT chunk, kept as type, flags and value bytes.
 */
class SctpAbortChunk extends SctpUnknownChunk {

    public SctpAbortChunk(int type, int flags, byte[] value) {
        super(type, flags, value);
    }

    public static SctpAbortChunk parse(byte[] data, IntWriter bytesRead) {
        byte[] value = SctpUnknownChunk.readValue(data, bytesRead);
        return value == null ? null : new SctpAbortChunk(data[0] & 0xff, data[1] & 0xff, value);
    }
}
