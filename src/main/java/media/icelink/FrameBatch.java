package media.icelink;

import java.util.ArrayList;

class FrameBatch extends BatchBase {
	
	private ArrayList<BatchedFrame> frames;
	/**
	* Gets frames in the batch.
	*/
	public ArrayList<BatchedFrame> getFrames() {
		return frames;
	}
	public void setFrames(ArrayList<BatchedFrame> value) {
		frames = value;
	}
	
	private ReadBuffer header;
	/**
	* Gets the header of the batch.
	*/
	public ReadBuffer getHeader() {
		return header;
	}
	public void setHeader(ReadBuffer value) {
		header = value;
	}
	
	private long timestamp;
	/**
	* Gets the timestamp for the batch.
	*/
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long value) {
		timestamp = value;
	}
	
	public FrameBatch() {
		super();
		// Frames start as an empty list, never null; header stays null and timestamp 0 until set.
		setFrames(new ArrayList<BatchedFrame>());
	}

}
