package media.icelink;

/**
 * The SCTP error cause 10, Cookie Received While Shutting Down.
 */
class SctpChunkType10 extends SctpRawCause {

    public SctpChunkType10(byte[] information) {
        super(10, information);
    }

    public static SctpChunkType10 parse(byte[] data, IntWriter bytesRead) {
        byte[] information = SctpUnknownChunk.readValue(data, bytesRead);
        return information == null ? null : new SctpChunkType10(information);
    }
}
