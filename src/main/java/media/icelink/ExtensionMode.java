package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/** Specifies modes to handle header extensions during negotiation. **/
public enum ExtensionMode
{
    Negotiated (2),
    Disabled (3);

    private ExtensionMode(final int value)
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
     * Maps each numeric value back to its constant. It is filled once when the class loads, so
     * values must stay unique or a later constant replaces an earlier one.
     */
    private static final Map<Integer, ExtensionMode> byValue = new HashMap<Integer, ExtensionMode>();

    static
    {
        for (final ExtensionMode item : EnumSet.allOf(ExtensionMode.class))
            byValue.put(item.getValue(), item);
    }
}
