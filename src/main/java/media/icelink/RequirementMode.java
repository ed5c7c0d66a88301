/*
 * Enumerates two requirement modes, each with a fixed int value; a static map from value to
 * constant is filled when the class loads.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RequirementMode {
	Negotiated(1),
	Required(2);
	
	/**
	 * Built once in the static block; the values must stay unique, or a later constant overwrites
	 * an earlier one under the same key.
	 */
	private static final Map<Integer,RequirementMode > valueLookup =
        new HashMap<Integer,RequirementMode >();
        
    static {
        for (RequirementMode value : EnumSet.allOf(RequirementMode.class)) {
            valueLookup.put(value.getValue(), value);
        }
    }
    
    private final int value;

    RequirementMode(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
