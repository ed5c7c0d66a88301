/*
 * Specializes the frame buffer collection for VideoFrame items in VideoFormat, building typed
 * arrays from its list.
 */
package media.icelink;

import java.util.ArrayList;

public class FrameCollection extends FrameBufferCollection<VideoFrame, FrameCollection, VideoFormat>
{
	@Override
	protected VideoFrame[] copyToArray(ArrayList<VideoFrame> list)
	{
		return list.toArray(new VideoFrame[0]);
	}

	protected FrameCollection self() {
		throw new AbstractMethodError();
	}
}
