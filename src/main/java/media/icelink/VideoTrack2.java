/*
 * Combines the media pipe, track pipe, managed-resource and destroyable contracts into one video
 * track type that declares no members of its own.
 */
package media.icelink;

public interface VideoTrack2 extends MediaPipe2<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, TrackPipe<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, ManagedResource, Destroyable {

}
