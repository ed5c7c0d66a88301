/*
 * Pairs an RTP header with the data buffer it describes; both are set in the constructor, and
 * because the setters are private, neither can be replaced afterwards.
 */
package media.icelink;

class BufferedPayload {
	
	private RtpHeader descriptor;
	/**
	* Gets the descriptor.
	*/
	public RtpHeader getDescriptor() {
		return descriptor;
	}
	private void setDescriptor(RtpHeader value) {
		descriptor = value;
	}
	
	private DataBuffer2 buffer;
	/**
	* Gets the buffer.
	*/
	public DataBuffer2 getBuffer() {
		return buffer;
	}
	private void setBuffer(DataBuffer2 value) {
		buffer = value;
	}
	
	public BufferedPayload(RtpHeader descriptor, DataBuffer2 buffer) {
		super();
		setDescriptor(descriptor);
		setBuffer(buffer);
	}
}
