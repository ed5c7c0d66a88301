package media.icelink;

/**
 * Facilitates efficiently encoding and decoding UTF-8 strings.
 */
public class Utf8Codec
{

	/**
	 * Decodes an array of UTF-8 bytes into a string.
	 * @param bytes A byte array representing a UTF-8 encoded string.
	 * @return A string representation of the byte array.
	 */
	public static String decode(byte[] bytes)
	{
		// Decodes the whole array, the same as decodeRange with index 0 and the full length.
		return Utf8Codec.decodeRange(bytes, 0, ArrayLengths.byteArrayLength(bytes));
	}
	/**
	 * Decodes part of an array of UTF-8 bytes into a string.
	 * @param bytes A byte array representing a UTF-8 encoded string.
	 * @param index The particular index in the byte array at which decoding should start.
	 * @param count The number of bytes in the array to read.
	 * @return A string representation of the byte array.
	 */
	public static String decodeRange(byte[] bytes, int index, int count)
	{
		return Utf8Codec2.create().decode(bytes, index, count);
	}
	/**
	 * Encodes a string as UTF-8 bytes.
	 * @param text The string to encode in UTF-8.
	 * @return A UTF-8 byte array representation of the string.
	 */
	public static byte[] encode(String text)
	{
		return Utf8Codec2.create().encode(text);
	}
	/**
	 * Gets the number of bytes in a string when encoded in UTF-8.
	 * <param name="text">The string to check for UTF-8 byte length.</param>
	 * <returns>The number of bytes in a string when encoded in UTF-8.</returns>
	 */
	public static int byteLength(String text)
	{
		// Counts encoded bytes, not characters. For example, é is 2 bytes in UTF-8, while its Java
		// string length is 1.
		return Utf8Codec2.create().getByteCount(text);
	}

}
