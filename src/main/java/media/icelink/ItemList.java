package media.icelink;

import java.util.ArrayList;

/**
 * Represents an item list.
 */
public class ItemList extends MediaInputPipe<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat, ItemList>
{

	/** Creates and initializes a new instance. */
	public ItemList(FrameRateNode parent)
	{
		// The parent node is handed straight to the base list.
		super(parent);
	}

	@Override
	protected SourceB[] copyToArray(ArrayList<SourceB> value)
	{
		// A zero-length array lets toArray allocate a SourceB[] of the right size.
		return value.toArray(new SourceB[0]);
	}

	protected ItemList self()
	{
		throw new AbstractMethodError();
	}
}
