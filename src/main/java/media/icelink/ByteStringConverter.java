/*
 * Turns a boxed byte into its decimal text; a null argument throws NullPointerException.
 */
package media.icelink;

public class ByteStringConverter {
	public static String byteToString(Byte b) {
		return b.toString();
	}
}
