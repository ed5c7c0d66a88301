package media.icelink;

/**
 * What a gatherer of one component is built from: the STUN and TURN servers, the candidate
 * filter, the ICE option set, the address families to gather on, how long a STUN server's
 * answer is awaited in all and per request (milliseconds) and how many requests a STUN or TURN
 * server gets, the gatherer's number among the connection's components, the local addresses to
 * use or to leave out, and the connection's hooks for host and server-reflexive candidates
 * (each may rewrite a candidate, or drop it by answering null).
 */
public class GatherOptions {

    private final IceServer[] servers;
    private final CandidateFilter filter;
    private final IceOptions iceOptions;
    private final AddressType[] addressTypes;
    private final int serverTimeout;
    private final int serverRetryInterval;
    private final int serverAttempts;
    private final int relayAttempts;
    private int index;
    private String[] localAddresses;
    private String[] excludedAddresses;
    private UnaryFunction<Candidate, Candidate> hostCandidateHook;
    private UnaryFunction<Candidate, Candidate> reflexiveCandidateHook;

    public GatherOptions(IceServer[] servers, CandidateFilter filter, IceOptions iceOptions, AddressType[] addressTypes,
                         int serverTimeout, int serverRetryInterval, int serverAttempts, int relayAttempts) {
        this.servers = servers;
        this.filter = filter == null ? CandidateFilter.All : filter;
        this.iceOptions = iceOptions;
        this.addressTypes = addressTypes;
        this.serverTimeout = serverTimeout;
        this.serverRetryInterval = serverRetryInterval;
        this.serverAttempts = serverAttempts;
        this.relayAttempts = relayAttempts;
    }

    public IceServer[] getServers() {
        return servers;
    }

    public CandidateFilter getFilter() {
        return filter;
    }

    public AddressType[] getAddressTypes() {
        return addressTypes;
    }

    public int getServerTimeout() {
        return serverTimeout;
    }

    public int getServerRetryInterval() {
        return serverRetryInterval;
    }

    public int getServerAttempts() {
        return serverAttempts;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        index = value;
    }

    /**
     * The only local addresses to gather on; all when null or empty.
     */
    public String[] getLocalAddresses() {
        return localAddresses;
    }

    public void setLocalAddresses(String[] value) {
        localAddresses = value;
    }

    /**
     * Local addresses that are never gathered on.
     */
    public String[] getExcludedAddresses() {
        return excludedAddresses;
    }

    public void setExcludedAddresses(String[] value) {
        excludedAddresses = value;
    }

    public UnaryFunction<Candidate, Candidate> getHostCandidateHook() {
        return hostCandidateHook;
    }

    public void setHostCandidateHook(UnaryFunction<Candidate, Candidate> value) {
        hostCandidateHook = value;
    }

    public UnaryFunction<Candidate, Candidate> getReflexiveCandidateHook() {
        return reflexiveCandidateHook;
    }

    public void setReflexiveCandidateHook(UnaryFunction<Candidate, Candidate> value) {
        reflexiveCandidateHook = value;
    }
}
