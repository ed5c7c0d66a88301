/*
 * Wraps a text value taken from an ASN.1 element, and turns it back into a TextValue element for
 * encoding.
 */
package media.icelink;

class Identity {
	
	private String value;

	public Identity(String value) {
		setValue(value);
	}

	public static Identity fromTypedValue(Asn1Element value) {
		
		// Casts are tried in this order and the first matching type supplies the text; an element
		// of none of the four types gives null.
		TextAttribute textAttribute = Asn1Utils.tryCast(value, TextAttribute.class);
		if (textAttribute != null) {
			return new Identity(textAttribute.getValue2());
		}
		
		TextValue textValue = Asn1Utils.tryCast(value, TextValue.class);
		if (textValue != null) {
			return new Identity(textValue.getText());
		}
		
		TextPayload textPayload = Asn1Utils.tryCast(value, TextPayload.class);
		if (textPayload != null) {
			return new Identity(textPayload.getText());
		}
		
		UniversalStringValue introFinish = Asn1Utils.tryCast(value, UniversalStringValue.class);
		if (introFinish != null) {
			return new Identity(introFinish.getText());
		}
		
		return null;
		
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Asn1Element toLocator() {
		return new TextValue(getValue());
	}
	
}
