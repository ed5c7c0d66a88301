package fm.icelink.sdp;

/**
 * This class implements an SDP attribute for associating
 * globally unique identifiers with a media stream.
 */
public class MediaStreamIdAttribute extends SdpAttribute {
	public static MediaStreamIdAttribute create(String value) {
		return new MediaStreamIdAttribute(value);
	}

	public MediaStreamIdAttribute(String identifier) {
		super.setAttributeType(AttributeType.MediaStreamIdAttribute);
		setIdentifier(identifier);
		super.setAttributeScope(AttributeScope.Normal);
	}

	private String identifier;

	private void setIdentifier(String value) {
		identifier = value;
	}

	@Override
	protected String buildValue() {
		return getIdentifier();
	}

	public String getIdentifier() {
		return identifier;
	}
}
