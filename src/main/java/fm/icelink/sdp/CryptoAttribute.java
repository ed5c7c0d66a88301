package fm.icelink.sdp;

/**
 * An a=crypto attribute (SDES): tag, crypto suite and key parameters, kept as written.
 */
public class CryptoAttribute extends SdpAttribute {
	private String value;

	public CryptoAttribute(String value) {
		super.setAttributeType(AttributeType.CryptoAttribute);
		super.setAttributeScope(AttributeScope.Transport);
		this.value = value;
	}

	public static CryptoAttribute parse(String value) {
		return new CryptoAttribute(value);
	}

	@Override
	protected String buildValue() {
		return value;
	}
}
