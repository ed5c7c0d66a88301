package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes the possible connection states.
 */
public enum ConnectionState2 {
    /**
     * The connection is new.
     */
    New(1),
    /**
     * The connection is opening.
     */
    Opening(2),
    /**
     * The connection is connected.
     */
    Connected(3),
    /**
     * The connection is closing.
     */
    Closing(4),
    /**
     * The connection is closed.
     */
    Closed(5),
    /**
     * The connection is in the failed state.
     */
    Failed(6);

    /**
     * Lookup table keyed by each constant's code. If two constants shared a code, the one put last
     * would win.
     */
    private static final Map<Integer, ConnectionState2> valuesByCode = new HashMap<Integer, ConnectionState2>();

    static {
        // The static block runs after every constant has been constructed, so allOf sees all six.
        for (ConnectionState2 value : java.util.EnumSet.allOf(ConnectionState2.class))
            valuesByCode.put(value.getCode(), value);
    }

    private final int code;

    private ConnectionState2(int code) {
        this.code = code;
    }

    public int getCode()    
    {     
        return code;     
    }
}
