package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes the direction of media transmission.
 */
public enum MediaDirection {

    /**
     * The session will send and receive media.
     */
    SendReceive(1),

    /**
     * The session will send media.
     */
    SendOnly(2),

    /**
     * The session will receive media.
     */
    ReceiveOnly(3),

    /**
     * The session will neither send nor receive media.
     */
    Inactive(4),

    /**
     * The session is not set.
     */
    Unset(5);

    /**
     * The codes start at 1 and are independent of the declaration order.
     */
    private final int code;

    public int getCode() {
        return this.code;
    }

    MediaDirection(int code) {

        this.code = code;
    }

    /**
     * Maps each code to its constant. The codes are unique, so no entry is overwritten.
     */
    private static final Map<Integer, MediaDirection> byCode;

    static {
        byCode = new HashMap<>();
        for (MediaDirection item : EnumSet.allOf(MediaDirection.class)) {
            byCode.put(item.getCode(), item);
        }
    }

}
