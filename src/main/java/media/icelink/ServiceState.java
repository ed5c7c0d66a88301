package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Service state.
 */
public enum ServiceState {
	/**
	 * The service has not been started.
	 */
	New(1),
	/**
	 * The service has been started.
	 */
	Started(2),
	/**
	 * The service is currently starting.
	 */
	Starting(3),
	/**
	 * The service has been stopped.
	 */
	Stopped(4),
	/**
	 * The service is current stopping.
	 */
	Stopping(5),
	/**
	 * The service has encountered a fatal error and is unrecoverable.
	 */
	Failed(6);
	

    /**
     * Filled at class load and keyed by the numeric values, which must stay distinct.
     */
    private static final Map<Integer, ServiceState> valueMap = new HashMap<Integer, ServiceState>();
    private final int value;

    static {
        for (ServiceState serviceState : EnumSet.allOf(ServiceState.class)) {
            valueMap.put(serviceState.getValue(), serviceState);
        }
    }

    /**
     * The values do not follow lifecycle order: Starting is 3 after Started at 2, and Stopping is
     * 5 after Stopped at 4. Comparing values does not show progress.
     */
    private ServiceState(int value) {
        this.value = value;
    }

    /**
     * Get the value.
     *
     * @return the value.
     */
    public int getValue() {
        return this.value;
    }
}
