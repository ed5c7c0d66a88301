package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/** Specifies candidate filters. **/
public enum CandidateFilter
{
    All (1),
    NoHost (2),
    Relay (3);

    private CandidateFilter(final int value)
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
     * Maps each numeric value back to its constant. It is built once when the class loads, so
     * values must stay unique.
     */
    private static final Map<Integer, CandidateFilter> byValue = new HashMap<Integer, CandidateFilter>();

    static
    {
        for (final CandidateFilter item : EnumSet.allOf(CandidateFilter.class))
            byValue.put(item.getValue(), item);
    }
}
