package media.icelink;

/**
 * Represents a network endpoint.
 */
public class NetworkEndpoint {
    public NetworkEndpoint() {}

    /**
     * Creates an instance of NetworkEndpoint.
     *
     * @param codec The codec info.
     */
    public NetworkEndpoint(RtpCodecInfo codec) {
        // The codec name becomes the host, the clock rate the port, and the channel count the
        // priority.
        this(codec.getName(), codec.getClockRate(), codec.getChannelCount());
    }

    /**
     * Creates an instance of NetworkEndpoint.
     *
     * @param format The video format.
     */
    public NetworkEndpoint(VideoFormat format) {
        // The format name becomes the host and the clock rate the port, with priority 0.
        this(format.getName(), format.getClockRate());
    }

    /**
     * Creates an instance of NetworkEndpoint.
     *
     * @param host The host.
     * @param port The port.
     */
    public NetworkEndpoint(String host, int port) {
        // Priority defaults to 0.
        this(host, port, 0);
    }

    /**
     * Creates an instance of NetworkEndpoint.
     *
     * @param host The host.
     * @param port The port.
     * @param priority The priority.
     */
    public NetworkEndpoint(String host, int port, int priority) {
        setHost(host);
        setPort(port);
        setPriority(priority);
    }

    private int port;
    /**
     * Gets the port.
     */
    public int getPort() {
        return port;
    }
    /**
     * Sets the port.
     */
    public void setPort(int value) {
        port = value;
    }

    private String host;
    /**
     * Gets the host.
     */
    public String getHost() {
        return host;
    }
    /**
     * Sets the host.
     */
    public void setHost(String value) {
        host = value;
    }

    private int priority;
    /**
     * Gets the priority.
     */
    public int getPriority() {
        return priority;
    }
    /**
     * Sets the priority.
     */
    public void setPriority(int value) {
        priority = value;
    }

    /**
     * Determines whether two network endpoints are equal.
     *
     * @param other The other network endpoint.
     */
    public boolean equalsEndpoint(NetworkEndpoint other) {
        // A null endpoint is never equal.
        if (other == null) {
            return false;
        }

        return matches(other.getHost(), other.getPort(), other.getPriority());
    }

    /**
     * Determines whether or not the underlying value matches the supplied values.
     *
     * @param host The host.
     * @param port The port.
     * @param priority The priority.
     */
    public boolean matches(String host, int port, int priority) {
        // Host, port and priority must all match. Hosts are compared with Asn1Utils.isEqual.
        return
            Asn1Utils.isEqual(host, getHost()) &&
            (port == getPort()) &&
            (priority == getPriority());
    }

    /**
     * Returns a string representation of this instance.
     */
    @Override
    public String toString() {
        // Priority is shown only above 1. For example, priority 2 gives "host/5000/2", while
        // priorities 0 and 1 both give "host/5000".
        if (getPriority() > 1) {
            return Strings.format("{0}/{1}/{2}", getHost(), IntegerFormatter.format(getPort()), IntegerFormatter.format(getPriority()));
        }
        return Strings.format("{0}/{1}", getHost(), IntegerFormatter.format(getPort()));
    }
}
