package media.icelink;

/**
 * A pair of string values.
 */
public class StringPair {

	/**
	 * The value.
	 */
	private String value;
	/**
	 * Gets the value.
	 */
	public String getValue() {
		return value;
	}
	/**
	 * Sets the value.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The name.
	 */
	private String name;
	/**
	 * Gets the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * Sets the name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Initializes a new instance of the StringPair class.
	 * @param name The name of the pair.
	 * @param value The value of the pair.
	 */
	public StringPair(String name, String value) {
		// Both values go through the setters without validation, so either the name or the value
		// may be null.
		setName(name);
		setValue(value);
	}
}
