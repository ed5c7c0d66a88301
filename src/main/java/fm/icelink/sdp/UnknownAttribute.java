package fm.icelink.sdp;

/**
 * This class represents an unknown attribute. Unknown attributes are attributes that are not registered with
 * an [[SdpAttribute]] class.
 */
public class UnknownAttribute extends SdpAttribute {
	private String name;
	private String value;

	/**
	 * Creates an unknown attribute.
	 *
	 * @param name  The name of the attribute.
	 * @param value The value of the attribute.
	 */
	public UnknownAttribute(String name, String value) {
		setName(name);
		setValue(value);
		super.setAttributeType(AttributeType.UnknownAttribute);
	}

	private void setName(String value) {
		name = value;
	}

	private void setValue(String value) {
		this.value = value;
	}

	@Override
	protected String buildValue() {
		return getValue();
	}

	/**
	 * Get the name of the attribute.
	 *
	 * @return The name of the attribute.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the value of the attribute.
	 *
	 * @return The value of the attribute.
	 */
	public String getValue() {
		return value;
	}
}
