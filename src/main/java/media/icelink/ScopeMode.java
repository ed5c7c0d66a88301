/*
 * Two scope modes, each carrying a distinct integer (1 and 2) returned by getValue. A static map
 * from that integer back to its constant is filled at class initialization.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ScopeMode
{
    Default(0x00000001),
    All(0x00000002);

    private final int value;
    private static final Map<Integer, ScopeMode> valueLookup = new HashMap<Integer, ScopeMode>();

    static
    {
        for (ScopeMode enumValue : EnumSet.allOf(ScopeMode.class))
        {
            valueLookup.put(enumValue.getValue(), enumValue);
        }
    }

    ScopeMode(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
