package media.icelink;

/**
 * Represents a port range.
 */
public class PortRange {
    /**
     * Creates an instance of PortRange
     */
    public PortRange() {
        // Defaults to 49152 through 65535, the dynamic and private port range. The bounds are
        // stored as given and nothing orders or checks them.
        this(49152);
    }

    /**
     * Creates an instance of PortRange
     *
     * @param minPort The min port.
     */
    public PortRange(int minPort) {
        this(minPort, 65535);
    }

    /**
     * Creates an instance of PortRange
     *
     * @param minPort The min port.
     * @param maxPort The max port.
     */
    public PortRange(int minPort, int maxPort) {
        this.minPort = minPort;
        this.maxPort = maxPort;
    }

    private int minPort;
    /**
     * Gets the minimum port.
     */
    public int getMinPort() {
        return this.minPort;
    }

    private int maxPort;
    /**
     * Gets the maximum port.
     */
    public int getMaxPort() {
        return this.maxPort;
    }
}
