package fm.icelink.sdp;

import media.icelink.ValueHolder2;

import java.util.ArrayList;

/**
 * The attributes of a session or media description, in the order they were added.
 */
class AttributeSet2 {
	private final ArrayList<SdpAttribute> attributes = new ArrayList<SdpAttribute>();

	public void add(SdpAttribute attribute) {
		attributes.add(attribute);
	}

	public boolean remove(SdpAttribute attribute) {
		return attributes.remove(attribute);
	}

	public void removeType(AttributeType type) {
		for (SdpAttribute attribute : getAll()) {
			if (attribute.getAttributeType() == type) {
				attributes.remove(attribute);
			}
		}
	}

	public SdpAttribute[] getAll() {
		return attributes.toArray(new SdpAttribute[0]);
	}

	public boolean tryGetFirst(AttributeType type, ValueHolder2<SdpAttribute> attribute) {
		for (SdpAttribute a : attributes) {
			if (a.getAttributeType() == type) {
				attribute.setValue(a);
				return true;
			}
		}
		return false;
	}

	/**
	 * Always sets an array (empty when none is of the type), and tells whether any is.
	 */
	public boolean tryGetAll(AttributeType type, ValueHolder2<SdpAttribute[]> found) {
		ArrayList<SdpAttribute> matches = new ArrayList<SdpAttribute>();
		for (SdpAttribute a : attributes) {
			if (a.getAttributeType() == type) {
				matches.add(a);
			}
		}
		found.setValue(matches.toArray(new SdpAttribute[0]));
		return matches.size() > 0;
	}
}
