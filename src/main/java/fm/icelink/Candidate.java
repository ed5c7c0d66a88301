package fm.icelink;

import fm.icelink.sdp.ice.CandidateAttribute;

/**
 * A candidate as the signalling carries it: the SDP candidate attribute and the index of the
 * media description that it belongs to. One that the application makes counts as the remote
 * peer's; the connection marks those it gathers itself as local.
 */
public class Candidate
{
    private CandidateAttribute sdpCandidateAttribute;
    private int sdpMediaIndex;
    private boolean remote = true;

    public Candidate(CandidateAttribute sdpCandidateAttribute, int sdpMediaIndex)
    {
        this.sdpCandidateAttribute = sdpCandidateAttribute;
        this.sdpMediaIndex = sdpMediaIndex;
    }

    public CandidateAttribute getSdpCandidateAttribute()
    {
        return sdpCandidateAttribute;
    }

    public int getSdpMediaIndex()
    {
        return sdpMediaIndex;
    }

    public void setSdpMediaIndex(int value)
    {
        sdpMediaIndex = value;
    }

    public boolean isRemote()
    {
        return remote;
    }

    public void setRemote(boolean value)
    {
        remote = value;
    }
}
