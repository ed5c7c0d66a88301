package media.icelink;

/**
 * The buffer description that a Descriptor gives; no file reads a member of it.
 */
public class BufferInfo
{
}
