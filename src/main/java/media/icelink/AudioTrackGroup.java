/*
 * Groups audio tracks under the generic media track group by filling in the audio element types,
 * with a typed track array and a fixed description.
 */
package media.icelink;

import java.util.ArrayList;

public class AudioTrackGroup extends MediaTrackGroup<VideoTrack2, TrackCollection, Session, MediaTrackCollection, ManagedResource, AudioSource, AudioSink, ScaledTrack, AudioTrack, AudioTrackGroup, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo> implements ManagedResource, Destroyable {
	public AudioTrackGroup(AudioTrack[] tracks) {
		super(tracks);
	}

	/**
	 * Gives the base class a typed array, since its generic code cannot create one itself.
	 */
	@Override
	protected AudioTrack[] toArray(ArrayList<AudioTrack> t) { return t.toArray(new AudioTrack[0]); }

	@Override
	public String getDescription() {
		return "Audio Branch";
	}
}
