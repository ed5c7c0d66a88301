package fm.icelink.sdp;

/**
 * This class implements a bundle-only attribute.
 */
public class BundleOnlyAttribute extends SdpAttribute {
	public static BundleOnlyAttribute create(String ignore) {
		return new BundleOnlyAttribute();
	}
	/**
	 * Creates a bundle-only attribute.
	 */
	public BundleOnlyAttribute() {
		super.setAttributeType(AttributeType.BundleOnlyAttribute);
		super.setAttributeScope(AttributeScope.Normal);
	}

	@Override
	protected String buildValue() {
		return null;
	}
}
