package media.icelink;

import fm.icelink.sdp.ice.CandidateAttribute;

/**
 * An ICE candidate: its kind, transport address and priority.
 */
public class Candidate {

    private CandidateType type;
    private String ipAddress;
    private int port;
    private long priority;

    public Candidate(CandidateType type, String ipAddress, int port, long priority) {
        this.type = type;
        this.ipAddress = ipAddress;
        this.port = port;
        this.priority = priority;
    }

    public CandidateType getType() {
        return type;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    public long getPriority() {
        return priority;
    }

    /**
     * The transport address, "ip:port"; a pair is known by the addresses of its two candidates.
     */
    /**
     * The candidate that an SDP candidate attribute describes.
     */
    public static Candidate fromSdpCandidateAttribute(CandidateAttribute attribute) {
        CandidateType type = CandidateType.Host;
        for (CandidateType value : CandidateType.values()) {
            if (getSdpType(value).equals(attribute.getCandidateType())) {
                type = value;
            }
        }
        return new Candidate(type, attribute.getConnectionAddress(), attribute.getPort(), attribute.getPriority());
    }

    /**
     * The candidate as the signalling carries it, for the given component of the media
     * description at the given index. Candidates of the same type and address share a foundation.
     */
    public fm.icelink.Candidate toSignallingCandidate(int component, int sdpMediaIndex) {
        String foundation = Long.toString(Integer.toUnsignedLong(Strings.concat(type.toString(), ipAddress).hashCode()));
        return new fm.icelink.Candidate(new CandidateAttribute(foundation, component, "udp", priority, ipAddress, port,
            getSdpType(type), null), sdpMediaIndex);
    }

    private static String getSdpType(CandidateType type) {
        switch (type) {
            case ServerReflexive:
                return "srflx";
            case PeerReflexive:
                return "prflx";
            case Relayed:
                return "relay";
            default:
                return "host";
        }
    }

    @Override
    public String toString() {
        return Strings.concat(ipAddress, ":", IntegerFormatter.format(port));
    }
}
