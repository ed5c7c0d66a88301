/*
 * isReady always ends by throwing NullPointerException, since throw null throws that.
 */
package media.icelink;

public class Placeholder {
	public boolean isReady() { throw null; }
}
