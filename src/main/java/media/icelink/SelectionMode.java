package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SelectionMode {


	/**
	 * Values start at 1, so getValue() is ordinal() + 1 here. Reordering the constants changes
	 * ordinals but not these values.
	 */
	All (1),

	ActiveOnly (2);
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
	SelectionMode(int value) {
		this.value = value;
	}

	/**
	 * Gets the Enum value assigned to the private value holder.
	 *
	 * @return the int value representation of the SelectionMode
	 */
	public int getValue() {
		return value;
	}
	/**
	 * Keys are the distinct values 1 and 2. A repeated value would overwrite the earlier
	 * constant's entry.
	 */
	private static final Map<Integer, SelectionMode> byValue = new HashMap<Integer, SelectionMode>();
    static {
        for (SelectionMode value : EnumSet.allOf(SelectionMode.class))
            byValue.put(value.getValue(), value);
    }
};
