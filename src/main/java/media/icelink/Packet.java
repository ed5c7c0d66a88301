package media.icelink;

/**
 * The kinds of RTP header extension elements this library reads and writes.
 */
public enum Packet {
    Unknown,
    AbsSendTime,
    SdesMid,
    SdesRtpStreamId,
    SdesRepairedRtpStreamId
}
