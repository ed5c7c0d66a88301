/*
 * Serves six private values through the frame-rate, size and scale getters of its interfaces, and
 * copies three of them into the statistics from the base class. getMinFrameRate reads minBitrate,
 * getMaxFrameRate maxBitrate, getFrameRate minGain, getScale maxGain, getMinSize initialSettings
 * and getMaxSize currentSettings.
 */
package media.icelink;

public abstract class MediaTrackBase extends MediaSink<SourceB, ItemList, FrameRateNode, MediaTrackBase, EventArgs, VideoFrame, FrameCollection, VideoFormat> implements FrameRateNode, MediaTrack<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>, MediaFilter<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>, TrackSet, Destroyable
{
	@Override
	public double getMinFrameRate()
		{ return this.minBitrate; }

	/**
	 * -1 and null are the values the getters return until these fields change.
	 */
	private double minGain = -1d;
	private double maxGain = -1d;
	private double minBitrate = -1d;
	private double maxBitrate = -1d;
	private Size3 initialSettings = null;
	private Size3 currentSettings = null;

	@Override
	public double getMaxFrameRate()
		{ return this.maxBitrate; }

	@Override
	public Size3 getMinSize()
		{ return this.initialSettings; }

	@Override
	public double getFrameRate()
		{ return this.minGain; }

	@Override
	protected ItemList createOutputCollection(FrameRateNode input)
		{ return new ItemList(input); }

	@Override
	public Size3 getMaxSize()
		{ return this.currentSettings; }

	@Override
	public double getScale()
		{ return this.maxGain; }

	/**
	 * Returns the base statistics with scale, maximum frame rate and maximum size overwritten. A
	 * null from the base class is passed through unchanged.
	 */
	public RtpStreamInfo getStats()
	{
		RtpStreamInfo stats = super.getStats();

		if (stats != null)
		{
			stats.setScale(this.getScale());
			stats.setFrameRate(this.getMaxFrameRate());
			stats.setSize(this.getMaxSize());
		}

		return stats;
	}

	public MediaTrackBase(VideoFormat format)
		{ super(format); }

	public MediaTrackBase()
	{
	}
}
