package media.icelink;

/**
 * A format choice that a MediaFormatDescriptor keeps (preferred, fallback, feedback, ...); no file reads a member of it.
 */
class FormatSpec
{
}
