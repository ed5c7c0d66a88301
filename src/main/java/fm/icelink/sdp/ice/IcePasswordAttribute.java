/*
 * Holds the transport-scoped ice-pwd attribute value. Every constructor path, including parse and
 * the generated default, passes through the length check, so an instance always carries a password
 * of 22 to 256 characters, and buildValue returns it unchanged.
 */
package fm.icelink.sdp.ice;

import media.icelink.UuidFactory;
import media.icelink.Strings;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

public class IcePasswordAttribute extends SdpAttribute {
	private String password;
	
	/**
	 * Creates an attribute with a generated password.
	 */
	public IcePasswordAttribute() {
		this(IcePasswordAttribute.generatePassword());
	}
	
	public static IcePasswordAttribute parse(String value) {
		return new IcePasswordAttribute(value);
	}
	
	public static String generatePassword() {
		// Uses a random UUID's text with its hyphens removed; the result goes through the same 22
		// to 256 length check as any supplied password.
		return UuidFactory.newUuid().toString().replace("-", "");
	}
	
	private void setPassword(String password) {
		this.password = password;
	}
	
	@Override
	protected String buildValue() {
		return this.getPassword();
	}
	
	/**
	 * Gets the ice-pwd.
	 * @return The ice-pwd.
	 */
	public String getPassword() {
		return this.password;
	}
	
	/**
	 * Instantiates a new instance of IcePasswordAttribute.
	 * 
	 * @param password The ice-pwd. 
	 */
	public IcePasswordAttribute(String password) {
		this.setAttributeType(AttributeType.IcePasswordAttribute);
		
		// Both bounds are inclusive, so 22 and 256 characters pass while 21 throws, also when the
		// value came from parse.
		if (Strings.getLength(password) < 22 || Strings.getLength(password) > 256) {
			throw new RuntimeException(new Exception("password must be at least 22 characters long up to 256 characters."));
		}
		
		this.setPassword(password);
		this.setAttributeScope(AttributeScope.Transport);
	}
}
