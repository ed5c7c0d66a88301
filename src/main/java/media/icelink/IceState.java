package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * ICE-specific connection states.
 */
public enum IceState {
    /**
     * ICE has initialized.
     */
    New(1),

    /**
     * ICE is checking candidate pairs.
     */
    Checking(2),

    /**
     * ICE has found usable connection.
     */
    Connected(3),

    /**
     * ICE lost connectivity.
     */
    Disconnected(4),

    /**
     * ICE gracefully shut down.
     */
    Closed(5),

    /**
     * ICE has not found usable connection.
     */
    Failed(6);

    private static final Map<Integer, IceState> stateByCode = new HashMap<Integer, IceState>();

    static {
        for (IceState state : EnumSet.allOf(IceState.class)) {
            // A duplicate code would silently replace the earlier state.
            stateByCode.put(state.getCode(), state);
        }
    }

    /**
     * These codes overlap with ConnectionState but differ in meaning: here 4 is Disconnected,
     * there it is Closing. Codes must not be passed between the two enums.
     */
    private final int code;

    private IceState(int code) {
        this.code = code;
    }

    /**
     * Get the ICE state code.
     * @return Code for the ICE state.
     */
    public int getCode() {
        return this.code;
    }

}
