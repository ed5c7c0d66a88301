/*
 * Enumerates three lifecycle stages, each paired with a fixed integer code starting at 1.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes the object lifecycle state of a type.
 */
public enum LifecycleState {
	Initialized(1),
	
	Destroying(2),
	
	Destroyed(3);
	
	
	private final int value;
	
	/**
	 * The static block fills this once at class initialisation from getValue, so code 3 maps to
	 * Destroyed and codes outside 1 to 3 have no entry.
	 */
	private static final Map<Integer, LifecycleState> valueLookup = new HashMap<Integer, LifecycleState>();
	
	static {
		for (LifecycleState lifecycleState : EnumSet.allOf(LifecycleState.class)) {
			valueLookup.put(lifecycleState.getValue(), lifecycleState);
		}
	}
	
	LifecycleState(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

}
