/*
 * Lists the kinds of failure that a stream, connection or media transport can report, with Unknown
 * as a catch-all.
 */
package media.icelink;

/**
 * The kind of a {@link Failure}.
 */
public enum FailureType {
    Unknown,
    StreamDirectionMismatch,
    StreamEncryptionMismatch,
    ConnectionInternalError,
    ConnectionInvalidArchitecture,
    ConnectionNotEstablished,
    ConnectionTransportClosed,
    ConnectionTransportStartError,
    MediaTransportFailed
}
