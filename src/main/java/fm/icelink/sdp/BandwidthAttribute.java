package fm.icelink.sdp;

import media.icelink.LongStrings;
import media.icelink.StringBuilderUtil;
import media.icelink.StringParser;
import media.icelink.Strings;

/**
 * This class implements an SDP bandwidth attribute. An
 * existing bandwidth attribute can be parsed using the
 * [[parse]] function.
 */
public class BandwidthAttribute {
	/**
	 * Constructs a bandwidth attribute.
	 *
	 * @param type  The bandwidth type.
	 * @param value The bandwidth value.
	 */
	public BandwidthAttribute(String type, long value) {
		setType(type);
		setValue(value);
	}

	/**
	 * Parses the bandwidth attribute from an encoded string.
	 *
	 * @param bandwidth The bandwidth string.
	 * @return The parsed [[BandwidthAttribute]].
	 */
	public static BandwidthAttribute parse(String bandwidth) {
		String data = bandwidth.substring(2);
		String[] parts = Strings.split(data, new char[] { ':' });
		String type = parts[0];
		long value = StringParser.parseLong(parts[1]);

		return new BandwidthAttribute(type, value);
	}

	private String type;

	private void setType(String value) {
		type = value;
	}

	private long value;

	private void setValue(long value) {
		this.value = value;
	}

	/**
	 * Gets the bandwidth type.
	 *
	 * @return The bandwidth type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the bandwidth value.
	 *
	 * @return The bandwidth value.
	 */
	public long getValue() {
		return value;
	}

	@Override
	public String toString() {
		StringBuilder encoding = new StringBuilder();
		StringBuilderUtil.append(encoding, "b=");
		StringBuilderUtil.append(encoding, getType());
		StringBuilderUtil.append(encoding, ":");
		StringBuilderUtil.append(encoding, LongStrings.toText(getValue()));
		return encoding.toString();
	}
}
