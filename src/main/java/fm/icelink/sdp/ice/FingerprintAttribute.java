/*
 * Models a transport-scoped fingerprint attribute whose value is a hash function name, a space and
 * a fingerprint. Text from parse is stored as given, while the public constructor reformats a bare
 * fingerprint into colon-separated pairs before normalizing it; buildValue rejoins the two parts
 * with a space.
 */
package fm.icelink.sdp.ice;

import media.icelink.StringBuilderUtil;
import media.icelink.Strings;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

import java.util.ArrayList;

public class FingerprintAttribute extends SdpAttribute {
	private String fingerprint;
	private String hashFunction;
	
	private FingerprintAttribute() {
		this.setAttributeType(AttributeType.IceFingerprintAttribute);
		this.setAttributeScope(AttributeScope.Transport);
	}
	
	public static FingerprintAttribute parse(String value) {
		// Only the first space splits the value, so everything after it, spaces included, becomes
		// the fingerprint.
		int seperator = Strings.indexOf(value, " ");
		String hash = Strings.substring(value, 0, seperator);
		String print = value.substring(seperator + 1);
		
		FingerprintAttribute attribute = new FingerprintAttribute();
		attribute.setHashFunction(hash);
		attribute.setFingerprint(print);
		return attribute;
	}
	
	private void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
	
	private void setHashFunction(String hashFunction) {
		this.hashFunction = hashFunction;
	}
	
	@Override
	protected String buildValue() {
		StringBuilder str = new StringBuilder();
		StringBuilderUtil.append(str, this.getHashFunction());
		StringBuilderUtil.append(str, " ");
		StringBuilderUtil.append(str, this.getFingerprint());
		return str.toString();
	}
	
	public String getFingerprint() {
		return this.fingerprint;
	}
	
	public String getHashFunction() {
		return this.hashFunction;
	}
	
	public FingerprintAttribute(String hashFunction, String fingerprint) {
		this();
		this.setHashFunction(hashFunction);
		
		//if fingerprint is already seperated, don't fix it
		if(Strings.indexOf(fingerprint, ":") < 0) {
			ArrayList<String> fingerprintArray = new ArrayList<String>();
			// Takes two characters at each step, so AB12CD becomes AB, 12 and CD, joined below as
			// AB:12:CD; a value that already contains a colon skips this and is only normalized.
			for(int i = 0; i < Strings.getLength(fingerprint); i += 2) {
				fingerprintArray.add(Strings.substring(fingerprint, i, 2));
			}
			fingerprint = Strings.join(":", fingerprintArray.toArray(new String[0]));
		}
		this.setFingerprint(Strings.normalize(fingerprint));
	}
}
