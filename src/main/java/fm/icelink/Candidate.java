package fm.icelink;

import fm.icelink.sdp.ice.CandidateAttribute;

/**
 * A candidate as the signalling carries it: the SDP candidate attribute and the index of the
 * media description that it belongs to.
 */
public class Candidate
{
    private CandidateAttribute sdpCandidateAttribute;
    private int sdpMediaIndex;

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
}
