/*
 * Formats a Float with Float.toString; a null value throws NullPointerException.
 */
package media.icelink;

public class FloatFormatter {
	public static String toText(Float value) {
		return value.toString();
	}
}
