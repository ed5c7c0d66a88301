package media.icelink;

/**
 * Configures candidate exchange.
 */
public class CandidateConfig {

    private SelectionPolicy selectionPolicy;
    /**
     * Get the ICE candidate selection policy.
     * @return ICE candidate selection policy.
     */
    public SelectionPolicy getSelectionPolicy() {
        return this.selectionPolicy;
    }

    private int concurrency;
    /**
     * Get the ICE number of concurrent candidate negotiations.
     * @return Number of concurrent candidate negotiations.
     */
    public int getConcurrency() {
        return this.concurrency;
    }

    private int timeoutSeconds;
    /**
     * Get the ICE candidate negotiation timeout in seconds.
     * @return Timeout in seconds.
     */
    public int getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    private boolean forceRelay;
    /**
     * Gets a value indicating whether only relayed candidates will be negotiated.
     * @return Value indicating whether only relayed candidates will be negotiated.
     */
    public boolean isForceRelay() {
        return this.forceRelay;
    }

    /**
     * Configures candidate exchange.
     */
    public CandidateConfig() {
        // Defaults are a 15 second timeout, one negotiation at a time, relay not forced and random
        // selection.
        setTimeoutSeconds(15);
        setForceRelay(false);
        setConcurrency(1);
        setSelectionPolicy(SelectionPolicy.Random);
    }

    /**
     * Set the ICE candidate selection policy.
     *
     * @param selectionPolicy ICE candidate selection policy.
     */
    public void setSelectionPolicy(final SelectionPolicy selectionPolicy) {
        // Stored as given with no null check.
        this.selectionPolicy = selectionPolicy;
    }

    /**
     * Set the number of concurrent candidate negotiations.
     *
     * @param concurrency Number of concurrent candidate negotiations.
     */
    public void setConcurrency(final int concurrency) {
        // Not range-checked, so zero or negative counts are kept as they are and reach whatever
        // reads getConcurrency.
        this.concurrency = concurrency;
    }

    /**
     * Set the timeout for ICE candidate negotiation.
     *
     * @param timeoutSeconds Timeout for ICE candidate negotiation.
     */
    public void setTimeoutSeconds(final int timeoutSeconds) {
        // Not range-checked either, so a zero or negative timeout is stored unchanged.
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Sets a value indicating whether only relayed candidates will be negotiated.
     *
     * @param forceRelay Value indicating whether only relayed candidates will be negotiated.
     */
    public void setForceRelay(final boolean forceRelay) {
        this.forceRelay = forceRelay;
    }
}
