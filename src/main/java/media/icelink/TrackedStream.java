/*
 * Abstract video source stage that stamps frames, dispatches them and describes what it can
 * deliver. Its numeric limits and size ranges sit in private fields where -1 or null means unset,
 * and overridable getters expose them. isCompatible compares a FrameRateNode's requests against
 * those getters, and getSettings publishes clamped and merged values built from them. handleSend
 * keeps firstTime and baseTime across calls, so all frames share one timestamp anchor.
 */
package media.icelink;

public abstract class TrackedStream
        extends
        SourceElement
        <
                SourceB,
                FrameRateNode,
                SourceList,
                TrackedStream,
                EventArgs,
                VideoFrame,
                FrameCollection,
                VideoFormat
                >
        implements
        SourceB,
        MediaPipe2
                <
                        SourceB,
                        FrameRateNode,
                        EventArgs,
                        VideoFrame,
                        FrameCollection,
                        VideoFormat
                        >,
        MediaOutput
                <
                        SourceB,
                        FrameRateNode,
                        EventArgs,
                        VideoFrame,
                        FrameCollection,
                        VideoFormat
                        >,
        TrackSet,
        Destroyable
{

    /**
     * Timestamp anchor shared by all handleSend calls; it stays -1 until the first frame that
     * needs filling sets it, and baseTime holds the media timestamp seen at that moment in the
     * first branch.
     */
    private long firstTime = -1;

    private long baseTime = -1;

    /**
     * A limit of -1 means unset, and isCompatible skips any check where either side is -1; the
     * getters cross names, for example maxValue is read through getMinBitrate.
     */
    private double maxValue = -1;

    private double minValue = -1;

    private double upperBound = -1;

    private double lowerBound = -1;

    private double lowLimit = -1;

    private double highLimit = -1;

    /**
     * A null range skips the matching size checks in isCompatible.
     */
    private Size3 primaryRange = null;

    private Size3 secondaryRange = null;

    private Size3 combinedRange = null;

    private void setLastSeen(long value) {
        lastSeen = value;
    }

    /**
     * Clamps highLimit between getMinFrameRateLimit() and getMinHeight(); the result becomes the frame rate
     * in getSettings.
     */
    @Override
    public double getMaxFrameRate2() {
        return MinMaxHelper.clampDouble(highLimit, getMinFrameRateLimit(), getMinHeight());
    }

    @Override
    public double getMaxDelay() {
        // Clamps upperBound between getMinBitrate() and getMaxLatency(); getSettings publishes the
        // result as the scale.
        return MinMaxHelper.clampDouble(upperBound, getMinBitrate(), getMaxLatency());
    }

    @Override
    public double getMinFrameRateLimit() {
        return lowerBound;
    }

    @Override
    public Size3 getBitrateRange() {
        return secondaryRange;
    }

    @Override
    public double getMinHeight() {
        return lowLimit;
    }

    @Override
    protected SourceList createInputCollection(
            SourceB source)
    {
        return new SourceList(source);
    }

    /**
     * Incremented once per handleSend call, so it counts the frames sent.
     */
    private long lastSeen;

    /**
     * Raw video sources take no key-frame or loss feedback: the encoders after them do.
     */
    public boolean needsFeedback() {
        return false;
    }

    /**
     * The device inputs that the source can capture from; a source that is no device has none.
     */
    public Future<SourceInput[]> getSourceInputs() {
        // A fresh promise on each call, resolved with an empty array before it is returned.
        Promise<SourceInput[]> inputs = new Promise<SourceInput[]>();
        inputs.resolve(new SourceInput[0]);
        return inputs;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    /**
     * Returns the maxValue field, while getMaxLatency returns minValue; isCompatible and
     * getMaxDelay go through these getters, not the fields.
     */
    @Override
    public double getMinBitrate() {
        return maxValue;
    }


    public TrackedStream(VideoFormat format)
    {
        super(format);
        // Sources start out active.
        super.setActive(true);
    }


    @Override
    protected boolean isCompatible(
            FrameRateNode frameRateNode)
    {
        if (!super.isCompatible(frameRateNode)) return false;

        // Rejects a requested frame rate above getMaxLatency() and a requested scale below
        // getMinBitrate().
        double frameRate = getMaxLatency();
        double requestFrameRate = frameRateNode.getFrameRate();
        if (requestFrameRate != -1 && frameRate != -1 && (requestFrameRate > frameRate)) return false;

        double scale = getMinBitrate();
        double requestScale = frameRateNode.getScale();
        if (requestScale != -1 && scale != -1 && (requestScale < scale)) return false;

        // A requested minimum frame rate above getMinHeight() fails, and so does a requested
        // maximum frame rate below getMinFrameRateLimit(); for example getMinHeight() 15 with a
        // request of 30 is rejected, while a request of -1 passes.
        double minFrameRate = getMinHeight();
        double requestMinFrameRate = frameRateNode.getMinFrameRate();
        if (requestMinFrameRate != -1 && minFrameRate != -1 && (requestMinFrameRate > minFrameRate)) return false;

        double maxFrameRate = getMinFrameRateLimit();
        double requestMaxFrameRate = frameRateNode.getMaxFrameRate();
        if (requestMaxFrameRate != -1 && maxFrameRate != -1 && (requestMaxFrameRate < maxFrameRate)) return false;

        // The ranges come through the getters so subclass overrides apply; width and height are
        // tested separately, each skipped at -1, and a requested minimum size wider or taller than
        // getBitrateRange() fails.
        Size3 secondaryRange = getBitrateRange();
        Size3 requestMinSize = frameRateNode.getMinSize();
        if (requestMinSize != null && secondaryRange != null)
        {
            if (requestMinSize.getWidth() != -1 && secondaryRange.getWidth() != -1 && (requestMinSize.getWidth() > secondaryRange.getWidth())) return false;
            if (requestMinSize.getHeight() != -1 && secondaryRange.getHeight() != -1 && (requestMinSize.getHeight() > secondaryRange.getHeight())) return false;
        }

        // A requested maximum size narrower or shorter than getFrameRateRange() fails.
        Size3 primaryRange = getFrameRateRange();
        Size3 requestMaxSize = frameRateNode.getMaxSize();
        if (requestMaxSize != null && primaryRange != null)
        {
            if (requestMaxSize.getWidth() != -1 && primaryRange.getWidth() != -1 && (requestMaxSize.getWidth() < primaryRange.getWidth())) return false;
            if (requestMaxSize.getHeight() != -1 && primaryRange.getHeight() != -1 && (requestMaxSize.getHeight() < primaryRange.getHeight())) return false;
        }

        return true;
    }

    // Fills in whichever of the timestamp and system timestamp is missing before raising the frame.
    protected void handleSend(
            EventArgs vf)
    {
        setLastSeen(getLastSeen() + 1);

        // The frame has a media timestamp only. The first such frame records the clock and its own
        // timestamp as the anchor, and its system timestamp comes from MediaFrame.rebaseTimestamp
        // using firstTime, baseTime and the output clock rate.
        if (vf.getTimestamp() != -1 && vf.getSystemTimestamp() == -1)
        {
            if(firstTime == -1){

                firstTime = Stopwatch.now();
                baseTime = vf.getTimestamp();
            }

            vf.setSystemTimestamp(MediaFrame.rebaseTimestamp(firstTime, vf.getTimestamp(), super.getOutputFormat().getClockRate(), baseTime));

        }

        // The frame has a system timestamp only. An unset anchor takes this frame's system
        // timestamp, and the media timestamp comes from MediaFrame.convertTicks of firstTime and
        // that system timestamp at the output clock rate.
        if (vf.getSystemTimestamp() != -1 && vf.getTimestamp() == -1)
        {
            if(firstTime == -1){
                firstTime = vf.getSystemTimestamp();
            }
            vf.setTimestamp(MediaFrame.convertTicks(firstTime, vf.getSystemTimestamp(), super.getOutputFormat().getClockRate()));
        }

        if (vf.getTimestamp() == -1 && vf.getSystemTimestamp() == -1)
        {
            {

                // Neither timestamp was given, so the frame is stamped with the current clock and
                // its media timestamp is derived the same way as in the branch above.
                long time = Stopwatch.now();

                if(firstTime == -1){
                    firstTime = time;
                }

                vf.setSystemTimestamp(time);
                vf.setTimestamp(MediaFrame.convertTicks(firstTime, time, super.getOutputFormat().getClockRate()));
            }

        }

        // Dispatch comes after stamping so that downstream elements receive the filled timestamps.
        super.dispatchFrame(vf);
    }

    @Override
    public Size3 getFrameRateRange() {
        return primaryRange;
    }

    @Override
    public Size3 getLatencyRange() {
        // Merges combinedRange with the frame-rate and bitrate ranges; getSettings publishes the
        // result as the size.
        return MinMaxHelper.mergeRanges(combinedRange, getFrameRateRange(), getBitrateRange());
    }

    @Override
    public double getMaxLatency() {
        return minValue;
    }

    @Override
    public RtpStreamInfo getSettings()
    {
        // A null base result passes through unchanged; otherwise this source's clamped and merged
        // values overwrite the scale, frame rate and size.
        RtpStreamInfo settings = super.getSettings();
        if (settings != null)
        {
            settings.setScale(getMaxDelay());
            settings.setFrameRate(getMaxFrameRate2());
            settings.setSize(getLatencyRange());
        }

        return settings;
    }
}
