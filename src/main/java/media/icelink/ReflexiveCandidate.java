package media.icelink;

/**
 * A server reflexive candidate, with the host candidate it was learned from. Checks are sent from
 * the base, so pairs are keyed by it.
 */
public class ReflexiveCandidate extends Candidate {

    private Candidate baseCandidate;

    public ReflexiveCandidate(String ipAddress, int port, long priority, Candidate baseCandidate) {
        super(CandidateType.ServerReflexive, ipAddress, port, priority);
        this.baseCandidate = baseCandidate;
    }

    public Candidate getBaseCandidate() {
        return baseCandidate;
    }
}
