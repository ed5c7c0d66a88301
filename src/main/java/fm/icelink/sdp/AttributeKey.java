package fm.icelink.sdp;

/**
 * The name and the value (null when the line has no ':') of an a= line, handed to the parser that
 * is registered for the name.
 */
class AttributeKey {
	private final String name;
	private final String value;

	AttributeKey(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
