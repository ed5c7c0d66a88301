package fm.icelink.sdp;

/**
 * An a=setup attribute: the DTLS role ("actpass", "active", "passive" or "holdconn").
 */
public class SetupAttribute extends SdpAttribute {
	private String setup;

	public SetupAttribute(String setup) {
		super.setAttributeType(AttributeType.SetupAttribute);
		super.setAttributeScope(AttributeScope.Transport);
		this.setup = setup;
	}

	public static SetupAttribute parse(String value) {
		return new SetupAttribute(value);
	}

	public String getSetup() {
		return setup;
	}

	@Override
	protected String buildValue() {
		return setup;
	}
}
