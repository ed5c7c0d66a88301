package media.icelink;

/**
 * Told by a receiver when a stream's RTP stream id or repaired RTP stream id becomes known.
 */
interface Callbacks
{
    void update(long ssrc, String rtpStreamId, String repairedRtpStreamId);
}
