/*
 * Converts between strings and UTF-8 bytes. A null input returns null, and if UTF-8 is reported
 * unsupported the platform default charset is used instead.
 */
package media.icelink;

import java.io.UnsupportedEncodingException;

/**
 * Performs encoding and decoding of the UTF-8 codec.
 */
public class Utf8Codec2 {
	public Utf8Codec2() {
		
	}
	
	public static Utf8Codec2 create() {
		return new Utf8Codec2();
	}
	
	public int getByteCount(String str) {
		// Encodes the whole string just to count its bytes; a null string throws here because
		// encode returns null.
		return encode(str).length;
	}
	
	public byte[] encode(String str) {
		if (str == null) {
			return null;
		}

		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return str.getBytes();
		}
	}
	
	public String decode(byte[] value, int index, int count) {
		if (value == null) {
			return null;
		}

		try {
			return new String(value, index, count, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return new String(value, index, count);
		}
	}
}
