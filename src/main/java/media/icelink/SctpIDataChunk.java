package media.icelink;

/**
 * An SCTP I-DATA chunk, kept as type, flags and value bytes.
 */
class SctpIDataChunk extends SctpUnknownChunk {

    public SctpIDataChunk(int type, int flags, byte[] value) {
        super(type, flags, value);
    }

    public static SctpIDataChunk parse(byte[] data, IntWriter bytesRead) {
        byte[] value = SctpUnknownChunk.readValue(data, bytesRead);
        return value == null ? null : new SctpIDataChunk(data[0] & 0xff, data[1] & 0xff, value);
    }
}
