package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/** Specifies modes to handle RTCP multiplexing during negotiation. **/
public enum RtcpMuxMode
{
    Disabled (1),
    Negotiated (2);

    private RtcpMuxMode(final int value)
    {
        this.value = value;
    }

    /**
     * Gets the value of this enum.
     * @return The value of this enum.
     */
    public int getValue()
    {
        return this.value;
    }

    private final int value;

    /**
     * Maps each numeric value back to its constant, filled once when the class loads. If two
     * constants shared a value, only the last would be kept.
     */
    private static final Map<Integer, RtcpMuxMode> byValue = new HashMap<Integer, RtcpMuxMode>();

    static
    {
        for (final RtcpMuxMode item : EnumSet.allOf(RtcpMuxMode.class))
            byValue.put(item.getValue(), item);
    }
}
