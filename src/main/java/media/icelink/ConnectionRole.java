package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the possible connection roles.
 */
public enum ConnectionRole {
	/**
	 * Values start at 1, so getValue() is ordinal() + 1 here. Reordering the constants changes
	 * ordinals but not these values.
	 */
	Auto (1),
	Client (2),
	Server (3);
	/**
	 * The private value holder that holds the Enum value.
	 */
	private final int value;
	/**
	 * Constructor that takes the Enum value and assigns it to the private value
	 * holder.
	 *
	 * @param value the Enum value
	 */
	ConnectionRole(int value) {
		this.value = value;
	}

	/**
	 * Gets the Enum value assigned to the private value holder.
	 *
	 * @return the int value representation of the ConnectionRole
	 */
	public int getValue() {
		return value;
	}
	/**
	 * Keys are the distinct values 1 to 3, one per role. A repeated value would overwrite the
	 * earlier role's entry.
	 */
	private static final Map<Integer, ConnectionRole> byValue = new HashMap<Integer, ConnectionRole>();
    static {
        for (ConnectionRole value : EnumSet.allOf(ConnectionRole.class))
            byValue.put(value.getValue(), value);
    }
};
