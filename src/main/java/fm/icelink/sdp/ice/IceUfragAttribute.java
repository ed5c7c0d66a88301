/*
 * Holds the transport-scoped ice-ufrag attribute value; the default constructor, parse and the
 * explicit constructor all go through a 4 to 256 character check, and buildValue returns the
 * stored text.
 */
package fm.icelink.sdp.ice;

import media.icelink.UuidFactory;
import media.icelink.Strings;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

public class IceUfragAttribute extends SdpAttribute {
	private String ufrag;
	
	/**
	 * Creates an attribute with a generated ufrag.
	 */
	public IceUfragAttribute() {
		this(IceUfragAttribute.generateUfrag());
	}
	
	public static IceUfragAttribute parse(String value) {
		return new IceUfragAttribute(value);
	}
	
	public static String generateUfrag() {
		// Keeps the first eight characters of a hyphen-stripped random UUID, which falls inside
		// the 4 to 256 range checked below.
		return Strings.substring(UuidFactory.newUuid().toString().replace("-", ""), 0, 8);
	}
	
	private void setUfrag(String ufrag) {
		this.ufrag = ufrag;
	}
	
	@Override
	protected String buildValue() {
		return this.getUfrag();
	}
	
	/**
	 * Gets the ice-ufrag.
	 * @return The ice-ufrag.
	 */
	public String getUfrag() {
		return this.ufrag;
	}
	
	/**
	 * Constructs an ICE ufrag value
	 * 
	 * @param ufrag ICE ufrag value
	 */
	public IceUfragAttribute(String ufrag) {
		this.setAttributeType(AttributeType.IceUfragAttribute);
		// Bounds are inclusive: 4 characters pass and 3 throw, so a parsed ufrag that is too short
		// fails the whole parse.
		if (Strings.getLength(ufrag) < 4 || Strings.getLength(ufrag) > 256) {
			throw new RuntimeException(new Exception("ufrag must be at least 4 characters long up to 256 characters."));
		}
		this.setAttributeScope(AttributeScope.Transport);
		this.setUfrag(ufrag);
	}
}
