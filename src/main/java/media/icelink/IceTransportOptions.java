package media.icelink;

/**
 * What an ICE transport is built from: which remote candidates it takes datagrams from (All:
 * from every remote candidate's address; ActiveOnly: from the active pair's alone), how long a
 * connected pair may go without an answered check before the transport counts as disconnected
 * (milliseconds, 0 for no limit), and how often a connected pair is checked again (milliseconds).
 */
public class IceTransportOptions {

    private final SelectionMode receiveMode;
    private final int consentTimeout;
    private final int keepAliveInterval;

    public IceTransportOptions(SelectionMode receiveMode, int consentTimeout, int keepAliveInterval) {
        this.receiveMode = receiveMode == null ? SelectionMode.ActiveOnly : receiveMode;
        this.consentTimeout = consentTimeout;
        this.keepAliveInterval = keepAliveInterval;
    }

    public SelectionMode getReceiveMode() {
        return receiveMode;
    }

    public int getConsentTimeout() {
        return consentTimeout;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }
}
