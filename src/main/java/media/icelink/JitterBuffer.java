package media.icelink;

import java.util.ArrayList;

/**
 * Represents a media jitter buffer.
 */
class JitterBuffer<TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> {
	static {
		Log.getLoggerFor(JitterBuffer.class);
	}

	private int capacity;
	private Supplier<Long> clock;
	private int delay;
	private Handler2<TFrame> frameCallback;
	private FrameQueue<TFrame> queue;
	private Object lock;
	/**
	 * These use -1 to mean not yet seen; the constructor sets all four to -1. Capacity must be
	 * non-zero, because releaseFrames divides by it.
	 */
	private long firstClockTime;
	private long firstEndTime;
	private long lastEndTime;
	private long lastTimestamp;

	/**
	 * The sort key is getDuration(), or the last buffer's timestamp when that is -1. The release
	 * loop uses the same key.
	 */
	private Comparison compareFrames(TFrame frame1, TFrame frame2) {
		long timestamp1 = frame1.getDuration();
		if (timestamp1 == -1) {
			timestamp1 = frame1.getLastBuffer().getTimestamp();
		}
		long timestamp2 = frame2.getDuration();
		if (timestamp2 == -1) {
			timestamp2 = frame2.getLastBuffer().getTimestamp();
		}
		long difference = timestamp1 - timestamp2;
		if (difference > 0) {
			return Comparison.Positive;
		}
		else if (difference < 0) {
			return Comparison.Negative;
		}
		return Comparison.Equal;
	}

	private void releaseFrames(boolean forceRelease, boolean runCallback) {
		// sequence works as follows:
		// - apply specified delay and adjust for capacity to determine which frames can be released
		// - release frames from buffer, removing from tail of linked list
		// - run callback with frame data, then finish with its data buffers

		// step 1: apply specified delay and adjust for capacity to determine which frames can be released.
		// compute delay offset, i.e. time since the first frame was received
		long delayOffset = (this.getClock().invoke() - this.firstClockTime) / TimeUnits.getTicksPerMillisecond();

		// apply specified delay
		delayOffset -= this.getDelay();

		// step 2: release frames from buffer, removing from tail of linked list.
		// make list of frames to release
		ArrayList<TFrame> frames = new ArrayList<TFrame>();

		// lock queue during frame release
		synchronized (this.queue) {
			// A frame is due once (endTime - firstEndTime) * 1000 / capacity is at most the
			// milliseconds since the first frame minus the delay. Example: capacity 1000, delay
			// 100, end time 500 past the first and 700 ms elapsed gives 500 <= 600, so it is
			// released. Release stops at the first frame not yet due.
			while (this.queue.getCount() > 0) {
				// get frame
				TFrame frame = this.queue.peek();
				// if we are force releasing or we still have time left, keep releasing
				if (forceRelease || (frame.getEndTime() - this.firstEndTime) * TimeUnits.getMillisecondsPerSecond() / this.getCapacity() <= delayOffset) {
					frames.add(this.queue.dequeue());
				}
				// otherwise ignore/break
				else {
					break;
				}
			}
		}

		// process released frames
		for (TFrame frame : frames) {
			// add all frame buffers
			ArrayList<DataBuffer2> buffers = new ArrayList<DataBuffer2>();
			// Buffers are gathered before the callback so they are finished afterwards, whether or
			// not the frame was delivered.
			for (TBuffer frameBuffer : frame.getBufferArray()) {
				for (DataBuffer2 buffer : frameBuffer.getBuffers()) {
					buffers.add(buffer);
				}
			}

			if (runCallback) {
   				// get timestamp
   				long timestamp = frame.getDuration();
				// Only frames whose key is strictly greater than the last delivered one reach the
				// callback. An equal key is dropped too.
				if (timestamp == -1) {
					timestamp = frame.getLastBuffer().getTimestamp();
				}
   
   				// drop frame if our timestamp is out of sequence
				if (timestamp > this.lastTimestamp) {
					// Set only for delivered frames. offer uses lastEndTime to refuse frames that
					// end earlier.
					this.lastEndTime = frame.getEndTime();
					this.lastTimestamp = timestamp;

					// run callback
					this.getFrameCallback().invoke(frame);
				}
			}

			// finish with the data buffers
			for (DataBuffer2 buffer : buffers) {
				// Runs for every released frame, delivered or dropped.
				buffer.asBuffer();
			}
		}
	}

	private void releaseReady() {
		this.releaseFrames(false, true);
	}

	private void setCapacity(int value) {
		this.capacity = value;
	}

	private void setFrameCallback(Handler2<TFrame> value) {
		this.frameCallback = value;
	}

	/**
	 * The capacity of the buffer in milliseconds.
	 */
	public int getCapacity() {
		return this.capacity;
	}

	Supplier<Long> getClock() {
		return this.clock;
	}

	/**
	 * The delay at which to start releasing frames in milliseconds.
	 */
	public int getDelay() {
		return this.delay;
	}

	/**
	 * The callback fired when we release a frame.
	 */
	public Handler2<TFrame> getFrameCallback() {
		return this.frameCallback;
	}

	/**
	 * Offers a fully assembled frame to the buffer.
	 * @param frame The frame to enqueue.
	 * @return True if the frame was enqueued, false if the frame was dropped.
	 */
	public boolean offer(TFrame frame) {
		// drop frame if end time is out of sequence
		if (this.lastEndTime != -1 && frame.getEndTime() < this.lastEndTime) {
			// Refused without enqueuing. Until a frame has been delivered, lastEndTime is -1 and
			// nothing is refused here.
			return false;
		}

		// reset our buffers
		frame.reset();

		// lock queue
		synchronized (this.lock) {
			// capture the clock time of the first frame
			if (this.firstClockTime == -1) {
				// The first frame anchors both the clock time and the end time that the release
				// timing measures from.
				this.firstClockTime = this.getClock().invoke();
				this.firstEndTime = frame.getEndTime();
			}
   
			// enqueue frame
			this.queue.enqueue(frame);
		}

		// attempt to release any ready frames
		this.releaseReady();

		// return success
		return true;
	}

	void setClock(Supplier<Long> value) {
		this.clock = value;
	}

	/**
	 * The delay at which to start releasing frames in milliseconds.
	 */
	public void setDelay(int value) {
		this.delay = value;
	}

	/**
	 * Creates a jitter buffer.
	 * @param capacity The capacity of the buffer in milliseconds.
	 * @param frameCallback The callback fired when we release a frame.
	 */
	public JitterBuffer(int capacity, Handler2<TFrame> frameCallback) {
		// The queue is ordered by compareFrames, so peek returns the frame with the lowest key.
		this.queue = new FrameQueue<TFrame>(new FrameComparator() {
			public Comparison invoke(TFrame frame1, TFrame frame2) {
				return JitterBuffer.this.compareFrames(frame1, frame2);
			}

			@Override
			public Object invoke(Object frame1, Object frame2) {
				return invoke((TFrame) frame1, (TFrame) frame2);
			}
		});
		this.lock = new Object();
		this.firstClockTime = -1;
		this.firstEndTime = -1;
		this.lastEndTime = -1;
		this.lastTimestamp = -1;

		if (frameCallback == null) {
			throw new RuntimeException(new Exception("Frame callback cannot be null."));
		}

		this.setCapacity(capacity);
		this.setFrameCallback(frameCallback);
		// The default delay is 100 ms.
		this.setDelay(100);
		// The clock reads ticks; releaseFrames converts them to milliseconds. It can be replaced
		// through setClock.
		this.setClock(new Supplier<Long>() {
			@Override
			public Long invoke() {
				return Stopwatch.now();
			}
		});
	}
}
