/*
 * Keeps a collection of input tracks linked to a single output. Each added item is connected to
 * the current output with addOutput, and each removed item is disconnected with removeOutput.
 * detach clears the collection and then drops the output.
 */
package media.icelink;

/**
* The base MediaInputCollection class.
*/

public abstract class MediaInputCollection<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>,TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>,TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>,TBuffer extends MediaBuffer<TFormat, TBuffer>,TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>,TFormat extends FormatBase<TFormat>,TMediaInputCollection extends MediaInputCollection<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TMediaInputCollection>> extends ObservableCollection<TIInput, TMediaInputCollection>
{

	private TIOutput _output;

	/**
	* The output.
	*/
	public TIOutput getOutput() { return _output; }

	/**
	 * Only stores the value; items added earlier stay linked to whichever output was current when
	 * they were added.
	 */
	public void setOutput(TIOutput value) { _output = value; }

	public MediaInputCollection(TIOutput output)
	{
		setOutput(output);
	}

	@Override
	protected void afterAdded(TIInput item)
	{
		super.onAdded(item);
		item.addOutput(getOutput());
	}

	@Override
	protected void afterRemoved(TIInput item)
	{
		super.onRemoved(item);
		item.removeOutput(getOutput());
	}

	public void detach()
	{
		// Clearing comes before setOutput(null) so that any removal triggered by clear still
		// passes the real output to removeOutput.
		clear();
		setOutput(null);
	}

}
