/*
 * Session collection for a video track that gives the generic base the concrete array conversion
 * it needs.
 */
package media.icelink;

import java.util.ArrayList;

public class MediaTrackCollection extends MediaInputCollection<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, MediaTrackCollection> {
	public MediaTrackCollection(VideoTrack2 track) {
		super(track);
	}

	/**
	 * Builds a Session array exactly as long as the list.
	 */
	@Override
	protected Session[] copyToArray(ArrayList<Session> t) { return (Session[])((t.toArray(new Session[0]))); }

	protected MediaTrackCollection self() { throw new AbstractMethodError(); }
}
