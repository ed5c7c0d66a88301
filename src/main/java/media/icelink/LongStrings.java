/*
 * Converts a boxed Long to decimal text; a null Long throws.
 */
package media.icelink;

public class LongStrings
{

public static String toText(Long value)
{
	return value.toString();
}


}
