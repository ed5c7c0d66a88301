package media.icelink;

/**
 * The hints that go with a FormatSpec in a MediaFormatDescriptor; no file reads a member of them.
 */
class FormatHints
{
}
