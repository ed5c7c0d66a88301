package media.icelink;

import fm.icelink.Candidate;
import fm.icelink.sdp.MediaDescription;

/**
 * The base of the stream descriptions (MediaFormatDescriptor, SequenceState): what a local stream
 * puts into its media description (its kind, media id and direction, its ICE credentials and
 * candidates, its DTLS parameters and RTCP multiplexing, and the section its kind builds).
 */
abstract class Chunk2
{
    private MediaKind type;
    private String mediaId;
    private MediaDirection direction = MediaDirection.SendReceive;
    private IceParameters iceParameters;
    private Candidate[] candidates = new Candidate[0];
    private RoleResolver dtlsParameters;
    private boolean rtcpMux;
    private MediaDescription mediaDescription;

    public MediaKind getType()
    {
        return type;
    }

    public void setType(MediaKind value)
    {
        type = value;
    }

    public String getMediaId()
    {
        return mediaId;
    }

    public void setMediaId(String value)
    {
        mediaId = value;
    }

    public MediaDirection getDirection()
    {
        return direction;
    }

    public void setDirection(MediaDirection value)
    {
        direction = value;
    }

    public IceParameters getIceParameters()
    {
        return iceParameters;
    }

    public void setIceParameters(IceParameters value)
    {
        iceParameters = value;
    }

    public Candidate[] getCandidates()
    {
        return candidates;
    }

    public void setCandidates(Candidate[] value)
    {
        candidates = value == null ? new Candidate[0] : value;
    }

    /**
     * The DTLS setup role and certificate fingerprints the stream announces; null without DTLS.
     */
    public RoleResolver getDtlsParameters()
    {
        return dtlsParameters;
    }

    public void setDtlsParameters(RoleResolver value)
    {
        dtlsParameters = value;
    }

    public boolean getRtcpMux()
    {
        return rtcpMux;
    }

    public void setRtcpMux(boolean value)
    {
        rtcpMux = value;
    }

    /**
     * The section the stream's kind builds (media line, formats); null lets the negotiator start
     * from a bare media line.
     */
    public MediaDescription getMediaDescription()
    {
        return mediaDescription;
    }

    public void setMediaDescription(MediaDescription value)
    {
        mediaDescription = value;
    }
}
