package media.icelink;

/**
 * What a gatherer of one component is built from: the STUN and TURN servers, the candidate
 * filter, the ICE option set, the address families to gather on, the connection's timing
 * settings for server requests, the gatherer's number among the connection's components, the
 * local addresses to use or to leave out, and two hooks of the connection.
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
    private UnaryFunction<?, ?> firstHook;
    private UnaryFunction<?, ?> secondHook;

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

    public void setFirstHook(UnaryFunction<?, ?> value) {
        firstHook = value;
    }

    public void setSecondHook(UnaryFunction<?, ?> value) {
        secondHook = value;
    }
}
