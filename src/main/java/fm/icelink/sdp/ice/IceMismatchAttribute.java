/*
 * Represents the ice-mismatch flag attribute, which has no value: parse discards its input and
 * buildValue returns null, so only the attribute type and Normal scope matter.
 */
package fm.icelink.sdp.ice;

import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

public class IceMismatchAttribute extends SdpAttribute {
	public IceMismatchAttribute() {
		this.setAttributeType(AttributeType.IceMismatchAttribute);
		this.setAttributeScope(AttributeScope.Normal);
	}
	
	public static IceMismatchAttribute parse(String value) {
		return new IceMismatchAttribute();
	}
	
	@Override
	protected String buildValue() {
		return null;
	}
}
