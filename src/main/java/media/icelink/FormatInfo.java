package media.icelink;

/**
 * The language that the library runs in.
 */
public enum FormatInfo
{
    Java
}
