package media.icelink;

/**
 * One of the buffers that a TrackHolder keeps; no file reads a member of it.
 */
class TrackBuffer
{
}
