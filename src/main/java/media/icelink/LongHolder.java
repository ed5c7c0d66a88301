package media.icelink;

/**
 * A wrappper class for Long that allows for references.
 *
 */
public class LongHolder {
	/**
	 * Constructs a new LongHolder and sets the value.
	 * @param value The value for the LongHolder.
	 */
	public LongHolder(long value)
	{
		setValue(value);
	}

	/**
	 * Constructs a new Long Holder.
	 */
	public LongHolder() { }

	/**
	 * Gets the value for the Holder.
	 */
	public long getValue() {
		return _value;
	}

	/**
	 * Sets the value for the Holder.
	 */
	public void setValue(long value) {
		_value = value;
	}

	/**
	 * Starts at 0 with the no-argument constructor, so a callee can fill it as an out value.
	 */
	private long _value;
}
