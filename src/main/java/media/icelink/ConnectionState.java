package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines connection states.
 */
public enum ConnectionState {

    /**
     * No connection has been established.
     */
    New(1),

    /**
     * A connection is being established.
     */
    Connecting(2),

    /**
     * A connection has been established.
     */
    Connected(3),

    /**
     * A teardown was requested.
     */
    Closing(4),

    /**
     * No connection is established.
     */
    Closed(5),

    /**
     * The connection has been lost or failed to establish.
     */
    Failed(6);

    /**
     * Get connection state value from connection state code.
     * @param code Code of the connection state.
     * @return The matching connection state, or null if there is none.
     */
    public static ConnectionState fromCode(int code) {
        // Unknown codes such as 0 or 7 return null rather than throwing, so callers must check the
        // result.
        return stateByCode.get(code);
    }

    private static final Map<Integer, ConnectionState> stateByCode = new HashMap<Integer, ConnectionState>();

    static {
        // Enum constants are built before this static block runs, so allOf already sees every
        // state here.
        for (ConnectionState state : EnumSet.allOf(ConnectionState.class)) {
            // Codes must stay unique, because a duplicate would silently replace the earlier state
            // in the map.
            stateByCode.put(state.getCode(), state);
        }
    }

    private final int code;

    private ConnectionState(int code) {
        this.code = code;
    }

    /**
     * Get the connection state code.
     * @return Code for the connection state.
     */
    public int getCode() {
        return this.code;
    }

}
