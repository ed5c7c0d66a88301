package media.icelink;

/**
 * The range that a MediaFormatDescriptor keeps; no file reads a member of it.
 */
class MediaRange
{
}
