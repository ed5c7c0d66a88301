/*
 * Holds an ICE candidate line as separate fields. parse splits the text on single spaces into at
 * most nine pieces, and buildValue joins the fields back in the same order with the "typ" keyword
 * put back before the type. Everything after the candidate type is kept as one string, so
 * related-address and extension text comes back as it was written.
 */
package fm.icelink.sdp.ice;

import media.icelink.Strings;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

/**
 * An a=candidate attribute ("1 1 udp 2122260223 192.168.1.2 54321 typ host generation 0"):
 * foundation, component, transport ([[TransportProtocol]]), priority, address, port, type
 * ([[CandidateType]]) and what follows the type (related address and extensions), as written.
 */
public class CandidateAttribute extends SdpAttribute {
	private String foundation;
	private int component;
	private String protocol;
	private long priority;
	private String connectionAddress;
	private int port;
	private String candidateType;
	private String extensions;

	public CandidateAttribute(String foundation, int component, String protocol, long priority, String connectionAddress, int port, String candidateType, String extensions) {
		super.setAttributeType(AttributeType.IceCandidateAttribute);
		super.setAttributeScope(AttributeScope.Transport);
		this.foundation = foundation;
		this.component = component;
		this.protocol = protocol;
		this.priority = priority;
		this.connectionAddress = connectionAddress;
		this.port = port;
		this.candidateType = candidateType;
		this.extensions = extensions;
	}

	public static CandidateAttribute parse(String value) {
		String[] parts = value.trim().split(" ", 9);
		return new CandidateAttribute(parts[0], Integer.parseInt(parts[1]), parts[2], Long.parseLong(parts[3]), parts[4],
			Integer.parseInt(parts[5]), parts[7], parts.length > 8 ? parts[8] : null);
	}

	public String getFoundation() {
		return foundation;
	}

	public int getComponent() {
		return component;
	}

	public String getProtocol() {
		return protocol;
	}

	public long getPriority() {
		return priority;
	}

	public String getConnectionAddress() {
		return connectionAddress;
	}

	public int getPort() {
		return port;
	}

	public String getCandidateType() {
		return candidateType;
	}

	@Override
	protected String buildValue() {
		String value = Strings.join(" ", new String[] { foundation, String.valueOf(component), protocol, String.valueOf(priority),
			connectionAddress, String.valueOf(port), "typ", candidateType });
		// A null tail adds nothing, so a candidate with no related address or extensions is
		// rebuilt without a trailing space.
		return extensions == null ? value : value + " " + extensions;
	}
}
