/*
 * Models an a=group value: parse takes the first token as the semantics name and the remaining
 * tokens as mid tags, and buildValue joins them back with single spaces. The raw name is kept, so
 * an unknown semantics still round-trips.
 */
package fm.icelink.sdp;

import media.icelink.Strings;

/**
 * An a=group attribute, such as "BUNDLE 0 1 2": the semantics and the mids of the group.
 */
public class GroupAttribute extends SdpAttribute {
	private String semanticsName;
	private String[] identificationTags;

	public GroupAttribute(String semanticsName, String[] identificationTags) {
		super.setAttributeType(AttributeType.GroupAttribute);
		super.setAttributeScope(AttributeScope.Normal);
		this.semanticsName = semanticsName;
		this.identificationTags = identificationTags;
	}

	public static GroupAttribute parse(String value) {
		String[] parts = Strings.split(value, new char[] {});
		// If split gives no parts, length - 1 is negative and the allocation throws
		// NegativeArraySizeException.
		String[] tags = new String[parts.length - 1];
		System.arraycopy(parts, 1, tags, 0, tags.length);
		return new GroupAttribute(parts[0], tags);
	}

	/**
	 * Matching is case-sensitive; any other name, including null, gives Unknown.
	 */
	public GroupSemantic getSemantics() {
		if ("LS".equals(semanticsName)) return GroupSemantic.LipSynchronization;
		if ("FID".equals(semanticsName)) return GroupSemantic.FlowIdentification;
		if ("BUNDLE".equals(semanticsName)) return GroupSemantic.Bundling;
		return GroupSemantic.Unknown;
	}

	public String[] getIdentificationTags() {
		return identificationTags;
	}

	@Override
	protected String buildValue() {
		// With no tags only the name is written, so "BUNDLE" comes back without a trailing space.
		return identificationTags.length == 0 ? semanticsName : semanticsName + " " + Strings.join(" ", identificationTags);
	}
}
