package fm.icelink.sdp;

import media.icelink.MediaDirection;

/**
 * The a=sendrecv, a=sendonly, a=recvonly and a=inactive attributes: the name is the direction, and
 * there is no value.
 */
public class DirectionAttribute extends SdpAttribute {
	private MediaDirection direction;

	protected DirectionAttribute() {
		super.setAttributeType(AttributeType.DirectionAttribute);
		super.setAttributeScope(AttributeScope.Normal);
	}

	public DirectionAttribute(MediaDirection direction) {
		this();
		this.direction = direction;
	}

	public static DirectionAttribute create(MediaDirection direction) {
		if (direction == MediaDirection.Inactive) {
			return new SdpInactiveAttribute();
		}
		return new DirectionAttribute(direction);
	}

	/**
	 * Reads an attribute name: "sendrecv", "sendonly", "recvonly" or "inactive". Any other name
	 * gives Unset.
	 */
	public static DirectionAttribute parse(String name) {
		for (MediaDirection direction : MediaDirection.values()) {
			if (name.equals(toName(direction))) {
				return create(direction);
			}
		}
		return new DirectionAttribute(MediaDirection.Unset);
	}

	static String toName(MediaDirection direction) {
		switch (direction) {
			case SendReceive: return "sendrecv";
			case SendOnly: return "sendonly";
			case ReceiveOnly: return "recvonly";
			case Inactive: return "inactive";
			default: return null;
		}
	}

	public MediaDirection getDirection() {
		return direction;
	}

	@Override
	public String getName() {
		return toName(getDirection());
	}

	@Override
	protected String buildValue() {
		return null;
	}
}
