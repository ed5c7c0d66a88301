package media.icelink;

/**
 * A batch of data buffers with a timestamp.
 */
class TimedBatch {

	/**
	 * Create a timed batch.
	 */
	public TimedBatch() {

	}

	/**
	 * Gets the items in the batch.
	 */
	public DataBuffer[] getItems() {
		// Null until setItems is called; the timestamp defaults to 0.
		return items;
	}

	/**
	 * Stored as given and not copied.
	 */
	private DataBuffer[] items;

	/**
	 * Gets the timestamp associated with the batch.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	private long timestamp;

	/**
	 * Sets the items in the batch.
	 *
	 * @param value The items to set in the batch.
	 */
	private DataBuffer2 packet;

	/**
	 * The compound packet as it arrived (SRTCP still protected); null when the items came
	 * without it.
	 */
	public DataBuffer2 getPacket() {
		return packet;
	}

	public void setPacket(DataBuffer2 value) {
		packet = value;
	}

	public void setItems(DataBuffer[] value) {
		items = value;
	}

	/**
	 * Sets the timestamp for the batch.
	 *
	 * @param value The timestamp to set for the batch.
	 */
	public void setTimestamp(long value) {
		timestamp = value;
	}

	/**
	 * Touches the timed batch with the given timestamp. Does nothing.
	 *
	 * @param timestamp The timestamp for touching the timed batch.
	 */
	public void touch(long timestamp) {

	}
}
