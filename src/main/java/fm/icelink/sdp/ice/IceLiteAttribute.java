/*
 * Represents the ice-lite flag attribute, which carries no value: parse ignores its input and
 * buildValue returns null, so only the attribute type and Normal scope carry meaning.
 */
package fm.icelink.sdp.ice;

import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

public class IceLiteAttribute extends SdpAttribute {
	public IceLiteAttribute() {
		this.setAttributeType(AttributeType.IceLiteAttribute);
		this.setAttributeScope(AttributeScope.Normal);
	}
	
	public static IceLiteAttribute parse(String value) {
		return new IceLiteAttribute();
	}
	
	@Override
	protected String buildValue() {
		return null;
	}
}
