package media.icelink;

import java.util.ArrayList;

public class TrackCollection extends EventSourceCollection<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, TrackCollection>
{
public TrackCollection(Session eventSource)
{
	super(eventSource);
}

@Override
protected VideoTrack2[] toArray(ArrayList<VideoTrack2> value)
{
	// Provides the typed array that the generic base class cannot create itself.
	return value.toArray(new VideoTrack2[0]);
}

/**
 * Every call fails with AbstractMethodError.
 */
protected ObservableCollection createCodec()
{
	throw new AbstractMethodError();
}


}
