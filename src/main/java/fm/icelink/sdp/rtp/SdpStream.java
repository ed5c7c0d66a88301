/*
 * Holds an a=rid line. parse splits the text into id, direction and a ';'-separated list of
 * RtpAttribute pairs, and buildValue writes them back in the same layout. The constructor turns
 * null restrictions into an empty array, so buildValue only has to test the length.
 */
package fm.icelink.sdp.rtp;

import media.icelink.Strings;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

/**
 * An a=rid attribute ("h send max-width=1280;max-height=720"): the RTP stream id, its direction
 * ([[RtpDirections]]) and its restrictions.
 */
public class SdpStream extends SdpAttribute {
	private String identifier;
	private String direction;
	private RtpAttribute[] restrictions;

	public SdpStream(String identifier, String direction, RtpAttribute[] restrictions) {
		super.setAttributeType(AttributeType.RtpRidAttribute);
		super.setAttributeScope(AttributeScope.Normal);
		this.identifier = identifier;
		this.direction = direction;
		this.restrictions = restrictions == null ? new RtpAttribute[0] : restrictions;
	}

	public static SdpStream parse(String value) {
		String[] parts = Strings.split(value, new char[] {});
		RtpAttribute[] restrictions = new RtpAttribute[0];
		// Restrictions are optional. "h send" leaves the empty array, while "h send
		// max-width=1280;max-height=720" gives two pairs.
		if (parts.length > 2) {
			String[] items = parts[2].split(";");
			restrictions = new RtpAttribute[items.length];
			for (int i = 0; i < items.length; i++) {
				// The limit of 2 splits at the first '=', so a value may itself hold '='. An item
				// with no '=' gets a null value and is written back as the bare key.
				String[] pair = items[i].split("=", 2);
				restrictions[i] = new RtpAttribute(pair[0], pair.length > 1 ? pair[1] : null);
			}
		}
		return new SdpStream(parts[0], parts[1], restrictions);
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getDirection() {
		return direction;
	}

	public RtpAttribute[] getRestrictions() {
		return restrictions;
	}

	@Override
	protected String buildValue() {
		// Without restrictions no trailing space is written, so "h send" is rebuilt exactly.
		if (restrictions.length == 0) {
			return identifier + " " + direction;
		}
		String[] items = new String[restrictions.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = restrictions[i].toString();
		}
		return identifier + " " + direction + " " + Strings.join(";", items);
	}
}
