package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Video layout modes.
 *
 */
public enum LayoutMode {

    /**
     * Floating mode in which local video is overlaid on top of remote video.
     */
    FloatLocal(1),
    /**
     * Floating mode in which remote video is overlaid on top of local video.
     */
    FloatRemote(2),
    /**
     * Block layout mode.
     */
    Block(3),
    /**
     * Inline layout mode.
     */
    Inline(4);

    /**
     * Maps numeric values to constants. Values start at 1 and must stay unique, or a later
     * constant replaces an earlier one.
     */
    private static final Map<Integer, LayoutMode> byValue = new HashMap<Integer, LayoutMode>();

    static {
        for (LayoutMode value : EnumSet.allOf(LayoutMode.class)) {
            byValue.put(value.getValue(), value);
        }
    }

    private final int value;

    LayoutMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    
}
