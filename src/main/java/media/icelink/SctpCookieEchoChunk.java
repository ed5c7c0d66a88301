package media.icelink;

/**
 * An SCTP COOKIE ECHO chunk, kept as type, flags and value bytes.
 */
class SctpCookieEchoChunk extends SctpUnknownChunk {

    public SctpCookieEchoChunk(int type, int flags, byte[] value) {
        super(type, flags, value);
    }

    public static SctpCookieEchoChunk parse(byte[] data, IntWriter bytesRead) {
        byte[] value = SctpUnknownChunk.readValue(data, bytesRead);
        return value == null ? null : new SctpCookieEchoChunk(data[0] & 0xff, data[1] & 0xff, value);
    }
}
