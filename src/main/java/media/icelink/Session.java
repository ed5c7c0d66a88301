package media.icelink;

/**
 * Represents an IceLink session.
 */
public interface Session extends MediaTrack<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, MediaFilter<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, ManagedResource, Destroyable {
}
