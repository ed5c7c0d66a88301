/*
 * Gives callers one shared empty-string value through a static method.
 */
package fm.icelink.sdp;

public abstract class EmptyValues {
	public static String empty() {
		return "";
	}
}
