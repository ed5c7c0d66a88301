/*
 * Holds one RTCP feedback line. parse maps "*" to -1 and buildValue maps -1 back to "*", so the
 * wildcard survives a round trip while any other payload type is kept as its number.
 */
package fm.icelink.sdp.rtcp;

import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

/**
 * An a=rtcp-fb attribute: a payload type (-1 for "*", every payload type), a feedback type such as
 * "nack" and an optional parameter such as "pli".
 */
public class RtcpFeedback extends SdpAttribute {
	private int payloadType;
	private String type;
	private String subtype;

	public RtcpFeedback(int payloadType, String type, String subtype) {
		super.setAttributeType(AttributeType.RtcpFeedbackAttribute);
		super.setAttributeScope(AttributeScope.Normal);
		this.payloadType = payloadType;
		this.type = type;
		this.subtype = subtype;
	}

	public static RtcpFeedback parse(String value) {
		// The limit of 3 keeps any further words together with the parameter. "96 nack pli" gives
		// 96, "nack" and "pli", while "* transport-cc" gives -1 and a null parameter. Text of a
		// single word throws when parts[1] is read.
		String[] parts = value.trim().split(" ", 3);
		int payloadType = "*".equals(parts[0]) ? -1 : Integer.parseInt(parts[0]);
		return new RtcpFeedback(payloadType, parts[1], parts.length > 2 ? parts[2] : null);
	}

	public int getPayloadType() {
		return payloadType;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	@Override
	protected String buildValue() {
		String value = (payloadType == -1 ? "*" : String.valueOf(payloadType)) + " " + type;
		// A null parameter is left out together with its separating space.
		return subtype == null ? value : value + " " + subtype;
	}
}
