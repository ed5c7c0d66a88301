package fm.icelink.sdp.rtcp;

import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

/**
 * The a=rtcp-mux attribute: RTP and RTCP share one port. It has no value.
 */
public class RtcpMuxAttribute extends SdpAttribute {
	public RtcpMuxAttribute() {
		super.setAttributeType(AttributeType.RtcpMuxAttribute);
		super.setAttributeScope(AttributeScope.Identical);
	}

	@Override
	protected String buildValue() {
		return null;
	}
}
