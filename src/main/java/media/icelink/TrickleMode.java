/*
 * Lists levels of trickle ICE support, each with a fixed integer code from 1 to 3, and fills a map
 * from code to constant once when the enum class loads.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TrickleMode {

    /**
     * Does not support trickle ICE.
     */
    NotSupported(1),

    FullTrickle(2),

    HalfTrickle(3);

    private static final Map<Integer, TrickleMode> valuesByCode = new HashMap<Integer, TrickleMode>();

    static {
        for (TrickleMode enumValue: EnumSet.allOf(TrickleMode.class))
            valuesByCode.put(enumValue.getValue(), enumValue);
    }

    private final int value;

    TrickleMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
