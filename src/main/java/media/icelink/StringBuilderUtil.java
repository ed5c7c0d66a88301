/*
 * Wraps StringBuilder appends so that they return the builder; appendRange takes a start and a
 * count and copies the characters from start to start + count − 1.
 */
package media.icelink;

public class StringBuilderUtil {

	public static StringBuilder append(StringBuilder sb, String s) {
		sb.append(s);
		return sb;
	}

	public static StringBuilder appendRange(StringBuilder sb, String s, int start, int count) {
		sb.append(s, start, start + count);
		return sb;
	}

}
