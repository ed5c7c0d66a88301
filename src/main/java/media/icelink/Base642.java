/*
 * Converts between byte arrays and standard base64 text using '+', '/' and '=' padding. decode
 * checks the whole string against a regular expression before decodeChars maps each character
 * through a lookup table built once in the static block. encode and encodeSlice both feed
 * encodeChars, which writes four characters per three input bytes and then overwrites the trailing
 * characters with padding. tryDecode wraps decode and reports failure as false.
 */
package media.icelink;

import java.util.regex.Pattern;

/**
* Provides static base64 helpers
*/

public class Base642
{

	private static Pattern pattern =  Pattern.compile( "^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]*)?$" );
	private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	/**
	 * Indexed by character code; entries for characters outside the alphabet stay 0, including
	 * '=', so decodeChars depends on decode's pattern check having run first.
	 */
	private static int[] decodeTable = new int[128];

	static
	{
		for (int i = 0; i < alphabet.length; i++)
		{
			decodeTable[alphabet[i]] = i;
		}
	}

	/**
	* Decodes a base64 string, returning null if it is null or not valid base64.
	*/
	public static byte[] decode(String encoded)
	{
		if (encoded == null)
		{
			return null;
		}

		if (!pattern.matcher(encoded).matches())
		{
			return null;
		}
		else
		{
			return decodeChars(encoded);
		}
	}

	/**
	* Encodes a byte array as a base64 string.
	*/
	public static String encode(byte[] data)
	{
		if (data == null)
		{
			return null;
		}
		return encodeChars(data, 0, data.length);
	}

	/**
	* Encodes the contents of a data buffer as a base64 string.
	*/
	public static String encodeSlice(DataBuffer2 data)
	{
		if (data == null)
		{
			return null;
		}
		return encodeChars(data.getBuffer(), data.getOffset(), data.getLength());
	}

	private static byte[] decodeChars(String data)
	{
		int len = data.length();

		int padding = (
			data.endsWith("==")
			? 2
			: (data.endsWith("=")
				? 1
				: 0));

		// Three bytes per four characters, minus padding: "QUJD" gives 3 bytes and "QUI=" gives 3
		// - 1 = 2.
		int decodedLen = (int)(((len * 3) / 4) - padding);
		byte b0, b1, b2;
		byte[] decoded = new byte[decodedLen];

		// The pattern allows unpadded trailing groups of any length, and a single leftover
		// character cannot form a byte.
		if (len % 4 == 1)
		{
			return null;
		}

		int i = 0, p = 0;
		while (i < len)
		{
			int s0 = decodeTable[data.charAt(i)];
			int s1 = decodeTable[data.charAt(i + 1)];
			b0 = (byte)((s0 << 2 | s1 >> 4) & 0xff);
			decoded[p++] = b0;
			// These early returns stop the loop before it reads characters past the end of an
			// unpadded short final group, such as "QQ".
			if (p >= decodedLen) { return decoded; }
			int s2 = decodeTable[data.charAt(i + 2)];
			b1 = (byte)((s1 << 4 | s2 >> 2) & 0xff);
			decoded[p++] = b1;
			if (p >= decodedLen) { return decoded; }
			b2 = (byte)((s2 << 6 | decodeTable[data.charAt(i + 3)]) & 0xff);
			decoded[p++] = b2;
			i += 4;
		}

		return decoded;

	}

	private static String encodeChars(byte[] data, int offset, int length)
	{
		// Rounds up to whole groups of four, so 4 bytes become 8 characters.
		int encodedLength = 4 * ((length + 2) / 3);
		char[] encoded = new char[encodedLength];
		byte b0, b1, b2;
		int i = 0, p = 0;
		while (i < length)
		{
			b0 = data[i++ + offset];
			// Missing bytes in the last group are treated as zero, and the characters they produce
			// are replaced with '=' below.
			b1 = (i < length) ? data[i++ + offset] : 0;
			b2 = (i < length) ? data[i++ + offset] : 0;

			int s0 = b0 & 0xff;
			int s1 = b1 & 0xff;
			int s2 = b2 & 0xff;

			encoded[p++] = alphabet[(s0 >> 2) & 0x3f];
			encoded[p++] = alphabet[((s0 << 4) | (s1 >> 4)) & 0x3f];
			encoded[p++] = alphabet[((s1 << 2) | (s2 >> 6)) & 0x3f];
			encoded[p++] = alphabet[s2 & 0x3f];
		}
		// One leftover byte ends with two '=' characters, so 0x41 gives "QQAA" and then "QQ==";
		// two leftover bytes end with one '='.
		switch (length % 3)
		{
			case 1:
				p--;
				encoded[p] = '=';
				p--;
				encoded[p] = '=';
				break;
			case 2:
				p--;
				encoded[p] = '=';
				break;
		}

		return new String(encoded);

	}

	/**
	* Try decode a base64 string, returning true if it was successful and false if it failed.
	*/
	public static Boolean tryDecode(String encoded, ValueHolder2<byte[]> decoded)
	{
		try
		{
			byte[] decodedBytes = decode(encoded);
			if (decodedBytes == null)
			{
				return false;
			}
			decoded.setValue(decodedBytes);
			return true;
		}
		catch (Exception exception)
		{
			decoded.setValue(null);
			return false;
		}
	}

}
