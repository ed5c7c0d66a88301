/*
 * Formats an Integer with toString; a null value throws NullPointerException.
 */
package media.icelink;

public class IntegerFormatter
{
	public static String format(Integer value)
	{
		return value.toString();
	}
}
