/*
 * Wraps one category string as a normal-scope SDP attribute whose encoded value is that string,
 * unchanged.
 */
package fm.icelink.sdp;

public class CategoryAttribute extends SdpAttribute {
	public static CategoryAttribute create(String value) {
		return new CategoryAttribute(value);
	}

	public CategoryAttribute(String category) {
		super.setAttributeType(AttributeType.CategoryAttribute);
		// Null is rejected here, so buildValue never returns null for this attribute.
		if (category == null) {
			throw new RuntimeException(new Exception("category cannot be null."));
		}
		super.setAttributeScope(AttributeScope.Normal);
		setCategory(category);
	}

	private String category;

	private void setCategory(String value) {
		category = value;
	}

	public String getCategory() {
		return category;
	}

	@Override
	protected String buildValue() {
		return getCategory();
	}
}
