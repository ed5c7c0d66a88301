package fm.icelink.sdp;

import media.icelink.Strings;
import fm.icelink.sdp.sctp.SctpAssociation;

/**
 * The "m=" line of a media description: media type, port (with an optional port count), protocol
 * and formats (payload types, or the SCTP association usage).
 */
public class Media {
	private String mediaType;
	private int port;
	private int numberOfPorts = -1;
	private String protocol;
	private String formats = "";

	public Media(String mediaType, int port, String protocol) {
		setMediaName(mediaType);
		this.port = port;
		setProtocol(protocol);
	}

	public Media(String mediaType, int port, String protocol, String formats) {
		this(mediaType, port, protocol);
		setFormat(formats);
	}

	/**
	 * Parses an "m=" line. A port that is not a number throws NumberFormatException; an SCTP
	 * protocol gives an [[SctpAssociation]].
	 */
	public static Media parse(String line) {
		String[] parts = Strings.split(line.substring(2), new char[] {});
		String portText = parts[1];
		int slash = portText.indexOf('/');
		int port = Integer.parseInt(slash < 0 ? portText : portText.substring(0, slash));
		String[] formatParts = new String[parts.length - 3];
		System.arraycopy(parts, 3, formatParts, 0, formatParts.length);
		String formats = Strings.join(" ", formatParts);
		Media media;
		if (SctpAssociation.isAssociationUsage(parts[2])) {
			media = new SctpAssociation(parts[0], port, parts[2], formats);
		} else {
			media = new Media(parts[0], port, parts[2], formats);
		}
		if (slash >= 0) {
			media.numberOfPorts = Integer.parseInt(portText.substring(slash + 1));
		}
		return media;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaName(String value) {
		mediaType = value;
	}

	public int getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String value) {
		protocol = value;
	}

	/**
	 * The formats, separated by spaces.
	 */
	public String getFormats() {
		return formats;
	}

	public void setFormat(String value) {
		formats = value == null ? "" : value;
	}

	@Override
	public String toString() {
		String port = numberOfPorts < 0 ? String.valueOf(this.port) : this.port + "/" + numberOfPorts;
		String line = "m=" + getMediaType() + " " + port + " " + getProtocol();
		return Strings.isNullOrEmpty(getFormats()) ? line : line + " " + getFormats();
	}
}
