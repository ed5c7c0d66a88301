/*
 * Wraps SCTP error cause 5 as its code plus raw information bytes; parse returns null whenever
 * SctpUnknownChunk.readValue yields null.
 */
package media.icelink;

/**
 * The SCTP error cause 5, Unresolvable Address.
 */
class SctpChunkType5 extends SctpRawCause {

    public SctpChunkType5(byte[] information) {
        super(5, information);
    }

    public static SctpChunkType5 parse(byte[] data, IntWriter bytesRead) {
        byte[] information = SctpUnknownChunk.readValue(data, bytesRead);
        return information == null ? null : new SctpChunkType5(information);
    }
}
