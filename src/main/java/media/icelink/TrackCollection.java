/*
 * Binds the generic media input pipe to VideoTrack2 and Session. copyToArray returns a typed
 * VideoTrack2 array.
 */
package media.icelink;

import java.util.ArrayList;

public class TrackCollection extends MediaInputPipe<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, TrackCollection>
{
public TrackCollection(Session eventSource)
{
	super(eventSource);
}

@Override
protected VideoTrack2[] copyToArray(ArrayList<VideoTrack2> value)
{
	return value.toArray(new VideoTrack2[0]);
}

protected TrackCollection self()
{
	throw new AbstractMethodError();
}


}
