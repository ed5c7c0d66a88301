package media.icelink;

/**
 * Represents a frame filter.
 */
public interface FrameFilter {

	/**
	 * The length of this filter's data in 4-byte words.
	 * @return The length.
	 */
	int getLength();

	/**
	 * Writes the filter's data into the specified frame
	 * @param buffer The frame.
	 * @param offset The offset in the frame.
	 */
	public void write(DataBuffer2 buffer, int offset);

	/**
	 * The ID of the filter.
	 * @return The id of the filter.
	 */
	byte[] getId();
}
