package fm.icelink;

/**
 * The part of a connection's transport stack that failed; a connection names it when it shuts
 * down on that failure.
 */
public enum TransportKind
{
    Unset,
    Gatherer,
    IceTransport,
    DtlsTransport,
    SrtpTransport,
    SctpTransport,
    ReliableDataTransport,
    MediaTransport
}
