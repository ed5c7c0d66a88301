package media.icelink;

/**
 * Base of the audio sinks: the last element of an audio track, which renders the decoded frames.
 */
public abstract class AudioSink extends MediaSink<VideoTrack2, TrackCollection, Session, AudioSink, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo> implements Session, MediaTrack<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, MediaFilter<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, ManagedResource, Destroyable
{
	@Override
	protected TrackCollection createOutputCollection(Session input)
	{
		return new TrackCollection(input);
	}

	public AudioSink(RtpCodecInfo format)
	{
		super(format);
	}
}
