package media.icelink;

/**
 * Represents an IceLink session.
 */
public interface Session extends MediaTrack<VideoTrack2, Session, AudioFrame, FrameSource, FrameBuilder, FrameKey>, MediaFilter<VideoTrack2, Session, AudioFrame, FrameSource, FrameBuilder, FrameKey>, ManagedResource, Destroyable {
}
