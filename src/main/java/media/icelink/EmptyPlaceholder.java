/*
 * Declares an empty public class with no members or behavior.
 */
package media.icelink;

public class EmptyPlaceholder
{
}
