package media.icelink;

/**
 * The configuration that a TrackHolder keeps; no file reads a member of it.
 */
class TrackConfig
{
}
