/*
 * Generic media frame that holds a collection of format-tagged buffers together with timing and
 * RTP metadata. Both constructors first run initDefaults, which marks every timing field and the
 * channel count as -1 (unset) and then asks the subclass for its buffer collection. The find
 * methods scan buffers from last to first. reset pins every buffer and flush unpins them. clone
 * builds a fresh frame through createEmpty, clones each buffer into it and copies each property
 * across.
 */
package media.icelink;

public abstract class MediaFrame<TBuffer extends MediaBuffer<TFormat,TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer,TBufferCollection,TFormat>, TFormat extends FormatBase<TFormat>, TFrame extends MediaFrame<TBuffer,TBufferCollection,TFormat,TFrame>> extends BaseElement {

	
	static {
		Log.getLoggerFor(MediaFrame.class);
	}
	
	private long[] ids;
	
	public long[] getIds() {
		return ids;
	}
	

	private TBufferCollection buffers;
	
	
	
	/**
	 * Shifts timestamp by the gap between the two bases, turning that gap from clock units into
	 * ticks; multiplying before dividing truncates only once. For example, a base gap equal to
	 * clock, which is one second of clock units, adds exactly getTicksPerSecond() ticks.
	 */
	public static long rebaseTimestamp(long timestamp, long baseOrig, int clock, long baseNew) {
		return timestamp + (baseOrig - baseNew) * TimeUnits.getTicksPerSecond() / clock;
	}
	
	public static long convertTicks(long timestamp, long baseOrig, int clock) {
		// Same conversion as convertTicksWithOffset with an offset of zero.
		return MediaFrame.convertTicksWithOffset(timestamp, baseOrig, clock, 0);
	}
	public static long convertTicksWithOffset(long timestamp, long baseOrig, int clock, long offset) {
		// Takes how far timestamp lies below baseOrig, turns that tick distance into clock units
		// and adds offset. For example, with timestamp one second of ticks below baseOrig and
		// clock 48000, the result is offset + 48000; a timestamp above baseOrig gives a value
		// below offset.
		return offset + (baseOrig - timestamp) * clock / TimeUnits.getTicksPerSecond();
	}
	
	public TBuffer findBufferByFormat(TFormat format) {
		TBuffer[] buffers = getBufferArray();
		// Walking from the last buffer back to the first means that, when several buffers match,
		// the most recently added one wins; null when none match.
		for (int n = ArrayLengths.objectArrayLength(buffers) - 1; n >= 0; n--) {
			TBuffer buffer = buffers[n];
			if (buffer.getFormat().isEquivalent(format)) {
				return buffer;
			}
		}
		return null;
	}
	public TBuffer findBufferByName(String name) {
		TBuffer[] buffers = getBufferArray();
		for (int n = ArrayLengths.objectArrayLength(buffers) - 1; n >= 0; n--) {
			TBuffer buffer = buffers[n];
			// Format names compare case-insensitively.
			if (Format.stringEquals(buffer.getFormat().getName(), name, StringComparison.OrdinalIgnoreCase)) {
				return buffer;
			}
		}
		return null;
	}
	public TBuffer findBufferByFlag(boolean flag) {
		TBuffer[] buffers = getBufferArray();
		for (int n = ArrayLengths.objectArrayLength(buffers) - 1; n >= 0; n--) {
			TBuffer buffer = buffers[n];
			if (Asn1Utils.isEqual(buffer.getFormat().getPrimaryFlag(), flag)) {
				return buffer;
			}
		}
		return null;
	}
	public TBuffer findBufferByFlags(boolean flag1, boolean flag2) {
		TBuffer[] buffers = getBufferArray();
		for (int n = ArrayLengths.objectArrayLength(buffers) - 1; n >= 0; n--) {
			TBuffer buffer = buffers[n];
			// Both the primary flag and the secondary flag must match.
			if (Asn1Utils.isEqual(buffer.getFormat().getPrimaryFlag(), flag1) && Asn1Utils.isEqual(buffer.getFormat().getSecondaryFlag(), flag2)) {
				return buffer;
			}
		}
		return null;
	}
	
	
	public TBuffer[] getBufferArray() {
		return buffers.toArray();
	}
	
	
	public void setIds(long[] value) {
		ids = value;
	}
	
	
	private String label;
	
	
	private long timestamp;
	
	
	private String codec;
	
	
	private int channels;
	
    public int getTotalLength() {
		// Adds up each buffer's total length; a frame with no buffers gives 0.
		int length = 0;
		for (MediaBuffer buffer : getBufferArray()) {
			length += buffer.getTotalLength();
		}
		return length;
  	}

	public TBuffer getLastBuffer() {
		// Needs at least one buffer: with none, the index is -1 and the array access throws.
		return buffers.toArray()[ArrayLengths.objectArrayLength(buffers.toArray()) - 1];
	}

	
	public String getLabel() {
		return label;
	}
	
	
	public long getTimestamp() {
		return timestamp;
	}	
	
	
	public String getCodec() {
		return codec;
	}
	
	
	public int getChannels() {
		return channels;
	}	
	
	private String channelLayout;
	
	
	public String getChannelLayout() {
		return channelLayout;
	}

	private long pts;
	
	public long getPts() {
		return pts;
	}
	
	private long duration;
	
	public long getDuration() {
		return duration;
	}
	
	private long ptsOffset;

	
	public long getPtsOffset() {
		return ptsOffset;
	}
	
	
	private boolean keyFrame;
	
	public boolean isKeyFrame() {
		return keyFrame;
	}
	
	
	private long startTime;
	
	
	public long getStartTime() {
		return startTime;
	}
	
	
	private long endTime;
	
	
	public long getEndTime() {
		return endTime;
	}
	
	
	private long position;
	
	
	public long getPosition() {
		return position;
	}	
	
	
	/**
	 * Pins every buffer and returns this frame cast to its concrete type so calls can chain; flush
	 * is the matching unpin.
	 */
	public TFrame reset() {
		for (TBuffer buffer : getBufferArray()) {
			buffer.pinBuffers();
		}
		return (TFrame)this;
	}
	
	public void clearBuffers() {
		buffers.clear();
	}
	
	
	protected abstract TBufferCollection createBufferCollection();
	
	/**
	 * Initializes a new instance of the <see cref="MediaFrame"/> class.
	 */
	public MediaFrame() {		
		initDefaults();
	}
	
	/**
	 * The -1 values mark fields as unset, and rescale checks pts against -1. The collection comes
	 * from an abstract factory that runs during construction, before subclass field initializers,
	 * so an override must not rely on its own instance fields.
	 */
	private void initDefaults() {
		setPtsOffset(-1L);
		setStartTime(-1L);
		setEndTime(-1L);
		setTimestamp(-1L);
		setPosition(-1L);
		setPts(-1L);
		setDuration(-1L);
		setChannels(-1);
		buffers = createBufferCollection();
	}
	
	public void setLabel(String value) {
		label = value;
	}
	
	
	public void setTimestamp(long value) {
		timestamp = value;
	}
	
	
	public void setCodec(String value) {
		codec = value;
	}
	
	
	public void setChannels(int value) {
		channels = value;
	}
		
	
	public void setChannelLayout(String value) {
		channelLayout = value;
	}	
	
	public void setPts(long value) {
		pts = value;
	}
	
	public void setDuration(long value) {
		duration = value;
	}
	
	public void setPtsOffset(long value) {
		ptsOffset = value;
	}
	
	
	public void setKeyFrame(boolean value) {
		keyFrame = value;
	}
	
	
	public void setStartTime(long value) {
		startTime = value;
	}
	
	
	public void setEndTime(long value) {
		endTime = value;
	}
	
	
	public void setPosition(long value) {
		position = value;
	}
	
    /**
     * Stretches endTime's distance from basePts by newTimecodeRate/oldTimecodeRate: basePts 1000,
     * endTime 1300 and rates 90000 to 48000 give 300 * 48000 / 90000 = 160, so endTime becomes
     * 1160. pts is scaled the same way around oldPts and reduced modulo 2^32, but only when
     * neither pts nor oldPts is -1.
     */
    public void rescale(long basePts, long oldPts, int oldTimecodeRate, int newTimecodeRate) {
		long duration = getEndTime() - basePts;
		setEndTime(basePts + (duration * newTimecodeRate / oldTimecodeRate));
		if (getPts() != -1 && oldPts != -1) {
			setPts((oldPts + (getPts() - oldPts) * newTimecodeRate / oldTimecodeRate) % 0x100000000L);
		}
    }
	
	
	@Override
	public TFrame clone() {
		// Buffers are cloned one by one, while the ids and contributing-source arrays are handed
		// over by reference, so the copy shares those arrays with this frame.
		TFrame frameCopy = createEmpty();
		frameCopy.setDynamicProperties(super.getDynamicProperties());
		for (int n = 0; n < ArrayLengths.objectArrayLength(getBufferArray()); n++) {
			frameCopy.addBuffer((TBuffer)getBufferArray()[n].clone());
		}
		frameCopy.setPtsOffset(getPtsOffset());
		frameCopy.setIds(getIds());
		frameCopy.setStartTime(getStartTime());
		frameCopy.setEndTime(getEndTime());
		frameCopy.setTimestamp(getTimestamp());
		frameCopy.setPosition(getPosition());
		frameCopy.setPts(getPts());
		frameCopy.setDuration(getDuration());
		frameCopy.setChannels(getChannels());
		frameCopy.setKeyFrame(isKeyFrame());
		frameCopy.setLabel(getLabel());
		frameCopy.setChannelLayout(getChannelLayout());
		frameCopy.setCodec(getCodec());
		frameCopy.setSequenceNumber(getSequenceNumber());
		frameCopy.setArrivalTimestamp(getArrivalTimestamp());
		frameCopy.setReferenceTimestamp(getReferenceTimestamp());
		frameCopy.setSsrc(getSsrc());
		frameCopy.setContributingSources(getContributingSources());
		frameCopy.setMid(getMid());
		frameCopy.setRtpStreamId(getRtpStreamId());
		frameCopy.setRepairedRtpStreamId(getRepairedRtpStreamId());
		return frameCopy;
    }
	
	public abstract TFrame createEmpty();
	
	public void addBuffer(TBuffer buffer) {
		buffers.add(buffer);
	}
		
	public TFrame flush() {
		for (TBuffer buffer : getBufferArray()) {
			buffer.unpinBuffers();
		}
		return (TFrame)this;
	}
	
	/**
	 * -1 here means the RTP field has not been set.
	 */
	private int sequenceNumber = -1;
	private long arrivalTimestamp = -1;
	private long referenceTimestamp = -1;
	private long ssrc = -1;
	private long[] contributingSources;
	private String mid;
	private String rtpStreamId;
	private String repairedRtpStreamId;

	/**
	 * The system time of the frame: its start time, unless a frame type keeps its own.
	 */
	public long getSystemTimestamp() { return getStartTime(); }
	public void setSystemTimestamp(long value) { setStartTime(value); }
	/** The RTP sequence number of a received frame's packet. */
	public int getSequenceNumber() { return sequenceNumber; }
	public void setSequenceNumber(int value) { sequenceNumber = value; }
	public long getArrivalTimestamp() { return arrivalTimestamp; }
	public void setArrivalTimestamp(long value) { arrivalTimestamp = value; }
	/** The sender's wall-clock time of the frame (ticks), from its sender reports. */
	public long getReferenceTimestamp() { return referenceTimestamp; }
	public void setReferenceTimestamp(long value) { referenceTimestamp = value; }
	public long getSsrc() { return ssrc; }
	public void setSsrc(long value) { ssrc = value; }
	public long[] getContributingSources() { return contributingSources; }
	public void setContributingSources(long[] value) { contributingSources = value; }
	public String getMid() { return mid; }
	public void setMid(String value) { mid = value; }
	public String getRtpStreamId() { return rtpStreamId; }
	public void setRtpStreamId(String value) { rtpStreamId = value; }
	public String getRepairedRtpStreamId() { return repairedRtpStreamId; }
	public void setRepairedRtpStreamId(String value) { repairedRtpStreamId = value; }

	public TBuffer getPrimaryBuffer() {
		return buffers.peek();
	}
	
	/**
	 * Runs initDefaults first, so primaryBuffer becomes the first entry in the new collection.
	 */
	public MediaFrame(TBuffer primaryBuffer) {	
		initDefaults();
		addBuffer(primaryBuffer);
	}
	
}
