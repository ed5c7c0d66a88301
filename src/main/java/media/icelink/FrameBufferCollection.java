package media.icelink;

/**
 * A collection of data frame buffers.
 * @param <TBuffer>The buffer type.
 * @param <TBufferCollection>The buffer collection type.
 * @param <TFormat>The format type.
 */
public abstract class FrameBufferCollection<TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> extends ObservableCollection<TBuffer, TBufferCollection> {

	/**
	 * Initializes a new instance of the FrameBufferCollection class.
	 */
	protected FrameBufferCollection() {
	}
}
