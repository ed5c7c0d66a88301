package media.icelink;

/**
 * An SCTP SACK chunk, kept as type, flags and value bytes.
 */
class SctpSackChunk extends SctpUnknownChunk {

    public SctpSackChunk(int type, int flags, byte[] value) {
        super(type, flags, value);
    }

    public static SctpSackChunk parse(byte[] data, IntWriter bytesRead) {
        byte[] value = SctpUnknownChunk.readValue(data, bytesRead);
        return value == null ? null : new SctpSackChunk(data[0] & 0xff, data[1] & 0xff, value);
    }
}
