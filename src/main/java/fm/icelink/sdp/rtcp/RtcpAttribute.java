/*
 * Holds the RTCP port and an optional connection text. parse reads the first space-separated token
 * as the port and keeps the rest whole, and buildValue writes them back in that order.
 */
package fm.icelink.sdp.rtcp;

import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

/**
 * An a=rtcp attribute: the RTCP port, and an optional connection address ("IN IP4 0.0.0.0").
 */
public class RtcpAttribute extends SdpAttribute {
	private int port;
	private String connection;

	public RtcpAttribute(int port, String connection) {
		super.setAttributeType(AttributeType.RtcpAttribute);
		super.setAttributeScope(AttributeScope.Transport);
		this.port = port;
		this.connection = connection;
	}

	public static RtcpAttribute parse(String value) {
		String[] parts = value.trim().split(" ", 2);
		return new RtcpAttribute(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : null);
	}

	public int getPort() {
		return port;
	}

	@Override
	protected String buildValue() {
		return connection == null ? String.valueOf(port) : port + " " + connection;
	}
}
