/*
 * Declares an empty public class with no declared fields or methods.
 */
package media.icelink;

public class Placeholder2
{
}
