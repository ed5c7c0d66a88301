/*
 * Groups video tracks under the generic track group and gives the concrete array conversion and
 * the fixed description "Video Branch".
 */
package media.icelink;

import java.util.ArrayList;

public class VideoBranch extends MediaTrackGroup<SourceB, ItemList, FrameRateNode, SourceList, TrackSet, TrackedStream, MediaTrackBase, AggregateMediaConstraints, VideoTrack, VideoBranch, EventArgs, VideoFrame, FrameCollection, VideoFormat> implements TrackSet, Destroyable {
	public VideoBranch(VideoTrack[] tracks) {
		super(tracks);
	}

	/**
	 * Builds a VideoTrack array exactly as long as the list, a typed array that the generic base
	 * cannot build under Java's generic type erasure.
	 */
	@Override
	protected VideoTrack[] toArray(ArrayList<VideoTrack> t) { return (VideoTrack[])((t.toArray(new VideoTrack[0]))); }

	@Override
	public String getDescription() {
		return "Video Branch";
	}
}
