/*
 * Wraps SCTP error cause 6 as its code plus raw information bytes; parse returns null whenever
 * SctpUnknownChunk.readValue yields null.
 */
package media.icelink;

/**
 * The SCTP error cause 6, Unrecognized Chunk Type.
 */
class SctpChunkType6 extends SctpRawCause {

    public SctpChunkType6(byte[] information) {
        super(6, information);
    }

    public static SctpChunkType6 parse(byte[] data, IntWriter bytesRead) {
        byte[] information = SctpUnknownChunk.readValue(data, bytesRead);
        return information == null ? null : new SctpChunkType6(information);
    }
}
