package media.icelink;

import java.util.HashMap;

/**
 * Represents a SCTP stream mapping.
 */
class SctpStreamMap {

	private int streamCount;

	/**
	 * The number of streams allowed.
	 */
	public int getStreamCount() {
		return this.streamCount;
	}

	private Object lock;
	private HashMap<String, Counter> streams;

	private void setStreamCount(int value) {
		this.streamCount = value;
	}

	/**
	 * Creates a new SCTP stream map.
	 * @param streamCount The number of streams.
	 */
	public SctpStreamMap(int streamCount) {
		this.lock = new Object();

		// A stream count of zero or less is rejected at construction.
		if (streamCount <= 0) {
			throw new RuntimeException(new Exception("SCTP: number of streams must be positive."));
		}

		this.setStreamCount(streamCount);
		this.streams = new HashMap<String, Counter>();
	}

	/**
	 * Retrieves the stream corresponding to the given index.
	 * @param identifier The stream index.
	 * @return The stream.
	 */
	public Counter getStream(int identifier) {
		// Streams are keyed by the formatted identifier. The first request creates the Counter,
		// and later requests get the same instance.
		String index = IntegerFormatter.format(identifier);
		// Holding the lock across check and add means two threads can never create two counters
		// for one identifier.
		synchronized (this.lock) {
			if (!this.streams.containsKey(index)) {
				MapUtil.asMap(this.streams);
				MapUtil.putValue(this.streams, index, new Counter(identifier));
			}
			MapUtil.asMap(this.streams);
			return this.streams.get(index);
		}
	}
}
