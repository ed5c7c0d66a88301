package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Comparison {
	/**
	 * Values start at 1, so getValue() is ordinal() + 1 here. Reordering the constants changes
	 * ordinals but not these values.
	 */
	Equal (1),

	Negative (2),

	Positive (3);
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
	Comparison(int value) {
		this.value = value;
	}

	/**
	 * Gets the Enum value assigned to the private value holder.
	 *
	 * @return the int value representation of the Comparison
	 */
	public int getValue() {
		return value;
	}
	/**
	 * Keys are the distinct values 1 to 3, one per constant. A repeated value would overwrite the
	 * earlier constant's entry.
	 */
	private static final Map<Integer, Comparison> byValue = new HashMap<Integer, Comparison>();
    static {
        for (Comparison value : EnumSet.allOf(Comparison.class))
            byValue.put(value.getValue(), value);
    }
};
