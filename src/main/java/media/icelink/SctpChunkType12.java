/*
 * Wraps SCTP error cause 12 as its code plus raw information bytes; parse returns null whenever
 * SctpUnknownChunk.readValue yields null.
 */
package media.icelink;

/**
 * The SCTP error cause 12, User-Initiated Abort.
 */
class SctpChunkType12 extends SctpRawCause {

    public SctpChunkType12(byte[] information) {
        super(12, information);
    }

    public static SctpChunkType12 parse(byte[] data, IntWriter bytesRead) {
        byte[] information = SctpUnknownChunk.readValue(data, bytesRead);
        return information == null ? null : new SctpChunkType12(information);
    }
}
