/*
 * Holds one key/value restriction, and names the four keys for bitrate, frame rate, width and
 * height. toString writes "key=value", or the bare key when the value is null, which matches how
 * SdpStream.parse splits each item at its first '='.
 */
package fm.icelink.sdp.rtp;

/**
 * One restriction of an a=rid attribute, such as "max-width=1280".
 */
public class RtpAttribute {
	private String key;
	private String value;

	public RtpAttribute(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public static String getBitrateKey() {
		return "max-br";
	}

	public static String getFrameRateKey() {
		return "max-fps";
	}

	public static String getWidthKey() {
		return "max-width";
	}

	public static String getHeightKey() {
		return "max-height";
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? key : key + "=" + value;
	}
}
