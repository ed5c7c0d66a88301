package media.icelink;

/**
 * Marks a media element that has no format of its own: pipes then skip the format checks when it is added.
 */
public interface FormatlessElement
{
}
