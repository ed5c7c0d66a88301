/*
 * Keeps any unrecognized ICE option token with the Unknown type and writes it back exactly as
 * received.
 */
package fm.icelink.sdp.ice;

public class UnknownOption extends IceOption {
	private String value;

	public UnknownOption(String value) {
		this.setType(IceOptionType.Unknown);
		this.setValue(value);
	}

	private void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return this.getValue();
	}
}
