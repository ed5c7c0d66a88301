/*
 * Holds a media stream semantic and an optional identifier, and encodes them as the semantic
 * token, then a space and the identifier when one is set. parse reads the first part of the value
 * as the semantic and keeps the rest of the text as the identifier.
 */
package fm.icelink.sdp;

import media.icelink.ArrayLengths;
import media.icelink.Asn1Utils;
import media.icelink.Strings;

/**
 * This class implements an SDP attribute for associating
 * globally unique identifiers with a media stream.
 */
public class MediaStreamIdSemanticAttribute extends SdpAttribute {
	/**
	 * Defaults the identifier to "*", so such an instance encodes as the semantic token, a space
	 * and "*".
	 */
	public MediaStreamIdSemanticAttribute(MediaStreamSemantic value) {
		this(value, "*");
	}

	public static MediaStreamIdSemanticAttribute parse(String value) {
		String[] parts = Strings.split(value, new char[] {});
		// With no parts, and likewise with only one part, parse falls back to the "*" identifier.
		if (ArrayLengths.objectArrayLength(parts) == 0)
			return new MediaStreamIdSemanticAttribute(MediaStreamSemantic.Wms);
		String semantic = parts[0];
		MediaStreamSemantic semanticType = parseSemantic(semantic);
		if (ArrayLengths.objectArrayLength(parts) == 1)
			return new MediaStreamIdSemanticAttribute(semanticType);
		// The identifier is the trimmed text after its first whitespace, so inner spaces survive:
		// "WMS stream a" yields "stream a".
		return new MediaStreamIdSemanticAttribute(semanticType, value.trim().substring(Strings.indexOfWhitespace(value.trim()) + 1));
	}

	private MediaStreamSemantic semantic;

	private MediaStreamSemantic getSemantic() {
		return semantic;
	}

	private static MediaStreamSemantic parseSemantic(String value) {
		if (value != null && Asn1Utils.areEqual(value, "WMS")) return MediaStreamSemantic.Wms;
		return MediaStreamSemantic.Wms;
	}

	private static String semanticToString(MediaStreamSemantic semantic) {
		if (Asn1Utils.areEqual(semantic, MediaStreamSemantic.Wms)) {}
		return "WMS";
	}

	private void setSemantic(MediaStreamSemantic value) {
		semantic = value;
	}

	@Override
	protected String buildValue() {
		// A null or empty identifier drops the trailing space, so only the semantic token is
		// written.
		if (Strings.isNullOrEmpty(getIdentifier())) return semanticToString(getSemantic());
		return Strings.concat(semanticToString(getSemantic()), " ", getIdentifier());
	}

	private String identifier;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String value) {
		identifier = value;
	}

	public MediaStreamIdSemanticAttribute(MediaStreamSemantic semantic, String identifier) {
		super.setAttributeType(AttributeType.MediaStreamIdSemanticAttribute);
		setSemantic(semantic);
		setIdentifier(identifier);
		super.setAttributeScope(AttributeScope.Normal);
	}
}
