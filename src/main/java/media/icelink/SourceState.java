package media.icelink;

/**
 * Whether a source captures: a new source has not started yet.
 */
public enum SourceState
{
    New,
    Started,
    Stopped
}
