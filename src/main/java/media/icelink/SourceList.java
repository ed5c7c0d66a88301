/*
 * Holds the FrameRateNode inputs of a SourceB output, giving the generic input collection its
 * typed array copy and a typed reference to itself.
 */
package media.icelink;

import java.util.ArrayList;

/**
 * The video inputs of a video output.
 */
public class SourceList extends MediaInputCollection<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat, SourceList> {
	public SourceList(SourceB output) {
		super(output);
	}

	@Override
	protected FrameRateNode[] copyToArray(ArrayList<FrameRateNode> list) {
		return list.toArray(new FrameRateNode[0]);
	}

	@Override
	protected SourceList self() {
		return this;
	}
}
