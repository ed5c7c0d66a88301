package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Specifies the role within the ICE exchange.
 */
public enum IceRole
{
    /**
     * Specifies the controlling role.
     */
    Controlling(1),
    
    /**
     * Specifies the controlled role.
     */
    Controlled(2);
    
    // Reverse-lookup map for getting a role from its value.
    private static final Map<Integer, IceRole> byValue =
        new HashMap<Integer, IceRole>();
    
    /**
     * Runs once at class load over every constant. Values must stay unique, or a later role
     * overwrites an earlier entry in the lookup.
     */
    static
    {
        for(IceRole ir : EnumSet.allOf(IceRole.class))
        byValue.put(ir.getValue(), ir);
    }

    private IceRole(int value)
    {
        this.value = value;
    }

    private final int value;

    /**
     * Returns the value of this <code>IceRole</code>.
     * @return value of this <code>IceRole</code>
     */
    public int getValue()
    {
        return this.value;
    }
}
