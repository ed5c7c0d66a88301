package media.icelink;

/**
 * The constraints that a MediaFormatDescriptor keeps; no file reads a member of them.
 */
class MediaConstraints
{
}
