package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * An enumeration of autonegotiation modes.
 */
public enum NegotiationMode
{

    /**
     * No protocol negotiation.
     */
    Disabled(1),

    /**
     * Protocol negotiation is enabled.
     */
    Negotiated(2);

    // --- declarations ---

    private final static Map<Integer, NegotiationMode> valuesByCode = new HashMap<Integer, NegotiationMode>();

    /**
     * Builds a lookup from numeric code to constant once, at class load. Codes must stay unique,
     * since a duplicate would overwrite the earlier entry.
     */
    static
    {
        for (NegotiationMode e : EnumSet.allOf(NegotiationMode.class)) {
            valuesByCode.put(e.getValue(), e);
        }
    }

    // --- property backers ---

    private final int value;

    // --- constructor ---

    private NegotiationMode(int value)
    {
        this.value = value;
    }

    // --- accessors ---

    public int getValue()
    {
        return value;
    }

}
