package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the state of a promise.
 */
public enum PromiseState
{

	/** Represents a promise that has not yet been resolved or rejected. */
	Pending(1),

	/** Represents a promise that has been resolved. */
	Resolved(2),

	/** Represents a promise that has been rejected. */
	Rejected(3); 

	private final int value;
	private static final Map<Integer, PromiseState> byValue = new HashMap<Integer, PromiseState>();
	static {
		for (PromiseState type : EnumSet.allOf(PromiseState.class)) {
			byValue.put(type.getValue(), type);
		}
	}

	/**
	 * Numeric values start at 1, so they never match ordinal().
	 */
	PromiseState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
