/*
 * An audio media frame whose duration is either given or, when it is -1, derived lazily from its
 * PCM buffer. getDurationMs looks up the buffer named by RtpCodecInfo.getPcmName. It computes the
 * duration from that buffer's first-buffer length and its RTP payload format, then caches the
 * result. clone and createEmpty rely on the same -1 sentinel.
 */
package media.icelink;

public class AudioFrame extends MediaFrame<DelayedStream, ObjectCollection, RtpCodecInfo, AudioFrame> {
	private int durationMs;
	public void setDurationMs(int durationMs) {
		this.durationMs = durationMs;
	}
	/**
	 * Replaces the buffers of this frame by the given one.
	 */
	public void setBuffer(DelayedStream buffer) {
		clearBuffers();
		addBuffer(buffer);
	}

	public int getDurationMs() {
		// The result is cached only after a successful computation. With no PCM buffer the value
		// stays -1, and the lookup is retried on every call.
		if(this.durationMs == -1) {
			MediaBuffer audioPcmBuffer = (DelayedStream)super.findBufferByName(RtpCodecInfo.getPcmName());
			if(audioPcmBuffer != null) {
				this.durationMs = DelayCalculator.computeDuration(audioPcmBuffer.getFirstBuffer().getLength(), ((RtpCodecInfo)audioPcmBuffer.getFormat()).toRtpPayload());
			}
		}

		return this.durationMs;
	}
	
	public AudioFrame(int durationMs) {
		super();
		setDurationMs(durationMs);
	}
	public AudioFrame(int durationMs, DelayedStream audioPcmBuffer) {
		super(audioPcmBuffer);
		setDurationMs(durationMs);
	}
	
	@Override
	protected ObjectCollection createBufferCollection() {
		return new ObjectCollection();
	}	
		
	@Override
	public AudioFrame clone() {
		AudioFrame clone = (AudioFrame)super.clone();
		// Copying through the getter first resolves a -1 duration on this frame, so the clone gets
		// the computed value when a PCM buffer exists.
		clone.setDurationMs(getDurationMs());
		return clone;
	}
	@Override
	public AudioFrame createEmpty() {
		// The -1 lets the empty frame derive its duration later from whatever PCM buffer is added
		// to it.
		return new AudioFrame(-1);
	}
	@Override
	public String toString() {
		return Format.concat("Audio Frame (", IntegerFormatter.format(this.getDurationMs()), "ms)");
	}
}
