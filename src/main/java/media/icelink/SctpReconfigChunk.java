package media.icelink;

/**
 * An SCTP RE-CONFIG chunk, kept as type, flags and value bytes.
 */
class SctpReconfigChunk extends SctpUnknownChunk {

    public SctpReconfigChunk(int type, int flags, byte[] value) {
        super(type, flags, value);
    }

    public static SctpReconfigChunk parse(byte[] data, IntWriter bytesRead) {
        byte[] value = SctpUnknownChunk.readValue(data, bytesRead);
        return value == null ? null : new SctpReconfigChunk(data[0] & 0xff, data[1] & 0xff, value);
    }
}
