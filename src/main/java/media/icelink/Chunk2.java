package media.icelink;

/**
 * The base of the stream descriptions (MediaFormatDescriptor, SequenceState); no file calls a member of it.
 */
abstract class Chunk2
{
}
