package media.icelink;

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
    @Override
    public String toString() {
        return Strings.concat(ipAddress, ":", IntegerFormatter.format(port));
    }
}
