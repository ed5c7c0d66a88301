/*
 * Two negotiation modes, each carrying a distinct integer (1 and 2) returned by getValue. A static
 * map from that integer back to its constant is filled once, when the class initializes.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ChannelNegotiation
{
    Disabled(0x00000001),
    Negotiated(0x00000002);
    
    private final int value;
    private static final Map<Integer, ChannelNegotiation> valueLookup = new HashMap<Integer, ChannelNegotiation>();

    static
    {
        for (ChannelNegotiation enumValue : EnumSet.allOf(ChannelNegotiation.class))
        {
            valueLookup.put(enumValue.getValue(), enumValue);
        }
    }
    
    ChannelNegotiation(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
