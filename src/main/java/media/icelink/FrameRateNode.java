/*
 * Video track and filter that exposes minimum, maximum and current frame rate, minimum and maximum
 * size, and scale.
 */
package media.icelink;

public interface FrameRateNode extends MediaTrack<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>, MediaFilter<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>, TrackSet, Destroyable {

	double getMinFrameRate();
	double getMaxFrameRate();
	Size3 getMinSize();
	double getFrameRate();
	Size3 getMaxSize();
	double getScale();

}
