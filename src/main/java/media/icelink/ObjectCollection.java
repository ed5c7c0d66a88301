/*
 * Specializes the generic frame buffer collection for DelayedStream items, supplying the typed
 * array copy and the self reference the base class needs.
 */
package media.icelink;

import java.util.ArrayList;

public class ObjectCollection extends FrameBufferCollection<DelayedStream, ObjectCollection, RtpCodecInfo>
{
	@Override
	protected DelayedStream[] copyToArray(ArrayList<DelayedStream> value)
	{
		return value.toArray(new DelayedStream[0]);
	}

	@Override
	protected ObjectCollection self()
	{
		return this;
	}

	protected CollectionOwner getOwner()
	{
		throw new AbstractMethodError();
	}
}
