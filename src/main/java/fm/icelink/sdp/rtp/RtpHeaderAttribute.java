/*
 * Holds an extmap line. parse splits off the id token and then splits that token on '/' to find
 * the optional direction, which is kept as raw text. getDirection maps the text to a
 * MediaDirection only when asked, and buildValue writes the raw text back, so an unrecognised
 * direction name still comes back unchanged.
 */
package fm.icelink.sdp.rtp;

import media.icelink.MediaDirection;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

/**
 * An a=extmap attribute ("2/sendrecv urn:ietf:params:rtp-hdrext:sdes:mid"): the header extension
 * id, an optional direction, the extension URI and optional extension attributes.
 */
public class RtpHeaderAttribute extends SdpAttribute {
	private int id;
	private String directionName;
	private String uri;
	private String extensionAttributes;

	public RtpHeaderAttribute(int id, String directionName, String uri, String extensionAttributes) {
		super.setAttributeType(AttributeType.RtpExtMapAttribute);
		super.setAttributeScope(AttributeScope.Normal);
		this.id = id;
		this.directionName = directionName;
		this.uri = uri;
		this.extensionAttributes = extensionAttributes;
	}

	public static RtpHeaderAttribute parse(String value) {
		// The limit of 3 keeps all extension attributes as one string after the URI. For example,
		// "2/sendrecv urn:x a b" gives the token "2/sendrecv", the URI and "a b".
		String[] parts = value.trim().split(" ", 3);
		// The limit of 2 splits at the first '/'. "2/sendrecv" gives 2 and "sendrecv", while "2"
		// gives a null direction.
		String[] idParts = parts[0].split("/", 2);
		return new RtpHeaderAttribute(Integer.parseInt(idParts[0]), idParts.length > 1 ? idParts[1] : null, parts[1], parts.length > 2 ? parts[2] : null);
	}

	public int getId() {
		return id;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * The direction after the id; Unset when the attribute gives none.
	 */
	public MediaDirection getDirection() {
		if ("sendrecv".equals(directionName)) return MediaDirection.SendReceive;
		if ("sendonly".equals(directionName)) return MediaDirection.SendOnly;
		if ("recvonly".equals(directionName)) return MediaDirection.ReceiveOnly;
		if ("inactive".equals(directionName)) return MediaDirection.Inactive;
		// Any other text, null included, maps to Unset, but the raw text is still kept for
		// buildValue.
		return MediaDirection.Unset;
	}

	@Override
	protected String buildValue() {
		String value = (directionName == null ? String.valueOf(id) : id + "/" + directionName) + " " + uri;
		return extensionAttributes == null ? value : value + " " + extensionAttributes;
	}
}
