package media.icelink;

import java.util.ArrayList;

/**
 * Represents an item list.
 */
public class ItemList extends ItemListBase<SourceB, FrameRateNode, SourceFrame, SourceBuffer, SourceBufferCollection, SourceFormat, ItemList>
{

	/** Creates and initializes a new instance. */
	public ItemList(FrameRateNode parent)
	{
		// The parent node is handed straight to the base list.
		super(parent);
	}

	@Override
	protected SourceB[] toTypedArray(ArrayList<SourceB> value)
	{
		// A zero-length array lets toArray allocate a SourceB[] of the right size.
		return value.toArray(new SourceB[0]);
	}

	protected ListItem createItem()
	{
		throw new AbstractMethodError();
	}
}
