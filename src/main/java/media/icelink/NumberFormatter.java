/*
 * Formats a Double through its own toString, so a null argument throws NullPointerException.
 */
package media.icelink;

public class NumberFormatter {

	public static String formatDouble(Double number) { return number.toString(); }

}
