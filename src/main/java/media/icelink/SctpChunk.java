package media.icelink;

/**
 * An SCTP chunk that states what a receiver that does not know its type should do: skip it or
 * stop processing, and whether to report it.
 */
abstract class SctpChunk extends SctpPacket2 {

    private boolean skipIfUnrecognized;
    private boolean reportIfUnrecognized;

    public boolean getSkipIfUnrecognized() {
        return skipIfUnrecognized;
    }

    public void setSkipIfUnrecognized(boolean value) {
        skipIfUnrecognized = value;
    }

    public boolean getReportIfUnrecognized() {
        return reportIfUnrecognized;
    }

    public void setReportIfUnrecognized(boolean value) {
        reportIfUnrecognized = value;
    }
}
