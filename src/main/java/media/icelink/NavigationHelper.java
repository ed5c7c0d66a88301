package media.icelink;

/**
 * Base track that tracks decoded frame timing and can insert a delay buffer before a frame.
 */
public abstract class NavigationHelper extends ScaledTrack {

    /**
     * Instantiates a new instance of the NavigationHelper class with the specified incoming and outgoing codecs.
     *
     * @param inCodec The incoming codec.
     * @param outCodec The outgoing codec.
     */
    public NavigationHelper(RtpCodecInfo inCodec, RtpCodecInfo outCodec) {
        super(inCodec, outCodec);
        this.setRealtime(!outCodec.isPcm()); //Default realtime property to false if PCM, true if encoded.
    }

    // ---------------------------------------------------------------------
    //
    // Private members.
    //
    // ---------------------------------------------------------------------

    private boolean realtime;
    private int delayMs;
    /**
     * -1 means no PCM frame has been seen yet; receiveFrame computes no delay until both values are
     * set.
     */
    private long lastTimestamp = -1;
    /**
     * Holds the previous frame's duration in milliseconds, as set in applyScaleY.
     */
    private int lastSequenceNumber = -1;
    private boolean frameEventSent = false;
    private AtomicCounter2 tracker = new AtomicCounter2();
        
    // ---------------------------------------------------------------------
    //
    // Properties.
    //
    // ---------------------------------------------------------------------
    
    /**
     * <p>
     * Gets whether or not the navigation is processed in real-time.
     * </p>
     *
     * @return Returns whether or not the navigation is processed in real-time.
     */
    public boolean isRealtime() {
        return this.realtime;
    }
    
    /**
     * <p>
     * Gets the delay in milliseconds.
     * </p>
     *
     * @return Returns the delay in milliseconds.
     */
    protected int getDelayMs() {
        return this.delayMs;
    }
    
    /**
     * <p>
     * Sets whether or not the navigation is processed in real-time.
     * </p>
     *
     * @param value Whether or not the navigation is processed in real-time.
     */
    public void setRealtime(boolean value) {
        this.realtime = value;
    }
    
    /**
     * <p>
     * Sets the delay in milliseconds.
     * </p>
     *
     * @param value The delay in milliseconds.
     */
    protected void setDelayMs(int value) {
        this.delayMs = value;
    }
    
    // ---------------------------------------------------------------------
    //
    // Overridden members.
    //
    // ---------------------------------------------------------------------
    
    @Override
    public boolean receiveFrame(AudioFrame input) {
        if (super.getOutputFormat().isPcm() && this.lastTimestamp != -1 && this.lastSequenceNumber != -1) {
            // Gap in ms minus the previous duration, with integer division. Clock 48000 and 2880
            // ticks give 60 ms; minus 20 gives 40.
            this.setDelayMs((int)(((input.getEndTime() - this.lastTimestamp) * 1000) / (super.getRoute().getClockRate())) - this.lastSequenceNumber);
        }
        
        return super.receiveFrame(input);
    }
    
    @Override
    protected void applyScaleY(AudioFrame frame) {
        tracker.increment();
        // FrameDecoded is raised only once per instance, on the first frame.
        if (!this.frameEventSent) {
            this.frameEventSent = true;
            TimedTarget ttarget = new TimedTarget();
            ttarget.setTarget(VideoEventType.FrameDecoded);
            ttarget.setTimeout(Stopwatch.now());
            super.raiseControlFrame(ttarget);
        }
        
        if (super.getOutputFormat().isPcm()) {
            // Saves the end time and duration for the next receiveFrame.
            this.lastTimestamp = frame.getEndTime();
            this.lastSequenceNumber = frame.getDurationMs();
        }
        
        // Realtime mode or a delay of zero or less sends no delay frame.
        if (!this.isRealtime() && this.getDelayMs() > 0) {
            AudioFrame frame2 = frame.clone();
            frame2.clearBuffers();
            
            DelayedStream delayedStream = this.createDelayedStream(this.getDelayMs());
            frame2.addBuffer(delayedStream);
            frame2.setDurationMs(this.getDelayMs());
            
            // The delay frame goes out before the real frame so the gap comes first.
            super.applyScaleY(frame2);
            // Unpinned only after super has handled the delay frame.
            delayedStream.unpinBuffers();
        }
        super.applyScaleY(frame);
    }
    
    protected DelayedStream createDelayedStream(int delayMs) {
        int length = DelayCalculator.forDuration(delayMs, super.getRoute());
        DataBuffer2 stream = ContextProvider.getInstance().createBuffer(length, super.getOutputFormat().getLittleEndian());
        DelayedStream delayedStream = new DelayedStream(stream, super.getOutputFormat());
        delayedStream.setDelayed(true);
        return delayedStream;
    }
    
    // ---------------------------------------------------------------------
    //
    // Properties.
    //
    // ---------------------------------------------------------------------
    
    @Override
    public int getLevel() {
        // Always -1, as are the three getters below.
        return -1;
    }

    @Override
    public int getSize() {
        return -1;
    }

    @Override
    public int getIndex() {
        return -1;
    }

    @Override
    public int getChannelCount2() {
        return -1;
    }
}
