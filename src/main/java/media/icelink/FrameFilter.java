package media.icelink;

/**
 * Represents a frame filter.
 */
public interface FrameFilter {

	/**
	 * The order in which this filter will be applied to a frame.
	 * @return The order.
	 */
	int getOrder();

	/**
	 * Applies the filter to the specified frame
	 * @param buffer The frame.
	 * @param frameLength The frame length.
	 */
	public void apply(DataBuffer2 buffer, int frameLength);

	/**
	 * The ID of the filter.
	 * @return The id of the filter.
	 */
	byte[] getId();
}
