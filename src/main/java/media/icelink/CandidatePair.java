package media.icelink;

/**
 * An ICE candidate pair: a local and a remote candidate, its check state and its priority
 * (RFC 8445 6.1.2.3, from the controlling and the controlled side's candidate priorities).
 */
public class CandidatePair {

    private Candidate localCandidate;
    private Candidate remoteCandidate;
    private boolean controlling;
    private CandidatePairState state = CandidatePairState.New;
    private boolean nominated;
    private boolean active;
    private Callback2<CandidatePair> listener;

    public CandidatePair(Candidate localCandidate, Candidate remoteCandidate, boolean controlling) {
        this.localCandidate = localCandidate;
        this.remoteCandidate = remoteCandidate;
        this.controlling = controlling;
    }

    /**
     * The key of a pair: the local and the remote transport address.
     */
    public static String createKey(Candidate local, Candidate remote) {
        return Strings.concat(local.toString(), " -> ", remote.toString());
    }

    @Override
    public String toString() {
        return createKey(localCandidate, remoteCandidate);
    }

    public Candidate getLocalCandidate() {
        return localCandidate;
    }

    public void setLocalCandidate(Candidate value) {
        localCandidate = value;
    }

    public Candidate getRemoteCandidate() {
        return remoteCandidate;
    }

    public long getPriority() {
        long g = controlling ? localCandidate.getPriority() : remoteCandidate.getPriority();
        long d = controlling ? remoteCandidate.getPriority() : localCandidate.getPriority();
        return (Math.min(g, d) << 32) + 2 * Math.max(g, d) + (g > d ? 1 : 0);
    }

    public CandidatePairState getState() {
        return state;
    }

    /**
     * Sets the state and tells the listener, if any.
     */
    public void setState(CandidatePairState value) {
        state = value;
        Callback2<CandidatePair> listener = this.listener;
        if (listener != null) {
            listener.invoke(this);
        }
    }

    public boolean isNominated() {
        return nominated;
    }

    public void setNominated(boolean value) {
        nominated = value;
    }

    /**
     * The listener told of each state change; null for none.
     */
    public void setListener(Callback2<CandidatePair> value) {
        listener = value;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Makes the pair take part in checks.
     */
    public void activate() {
        active = true;
    }

    /**
     * Gives up the check in progress: the pair waits for its next check.
     */
    public void cancel() {
        if (state == CandidatePairState.InProgress) {
            setState(CandidatePairState.Waiting);
        }
    }

    /**
     * Ends the pair: no more checks, and the queue may replace it.
     */
    public void dispose() {
        active = false;
        listener = null;
        state = CandidatePairState.Closed;
    }
}
