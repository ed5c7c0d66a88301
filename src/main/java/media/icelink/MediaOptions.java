package media.icelink;

/**
 * The options that a MediaFormatDescriptor keeps; no file reads a member of them.
 */
class MediaOptions
{
}
