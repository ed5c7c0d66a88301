/*
 * Carries the settings for one parse: a name, a strict flag, a lenient flag, and a function from
 * AttributeKey to SdpAttribute. The constructor sets all four, and each stays changeable through a
 * public setter.
 */
package fm.icelink.sdp;

import media.icelink.UnaryFunction;

class ParseContext {
	public ParseContext(String name, boolean strict, boolean lenient, UnaryFunction<AttributeKey, SdpAttribute> attributeMap) {
		setName(name);
		setStrict(strict);
		setLenient(lenient);
		setAttributeMap(attributeMap);
	}

	private UnaryFunction<AttributeKey, SdpAttribute> attributeMap;

	public UnaryFunction<AttributeKey, SdpAttribute> getAttributeMap() {
		return attributeMap;
	}

	/**
	 * Strict and lenient are stored separately; nothing here stops both from being true.
	 */
	private boolean strict;

	public boolean isStrict() {
		return strict;
	}

	private String name;

	public String getName() {
		return name;
	}

	private boolean lenient;

	public boolean isLenient() {
		return lenient;
	}

	public void setAttributeMap(UnaryFunction<AttributeKey, SdpAttribute> value) {
		attributeMap = value;
	}

	public void setStrict(boolean value) {
		strict = value;
	}

	public void setName(String value) {
		name = value;
	}

	public void setLenient(boolean value) {
		lenient = value;
	}
}
