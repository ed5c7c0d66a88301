/*
 * Abstract media pipe that works out its constraints by folding values from its connected inputs
 * and outputs into a starting value. Each getter starts from a private limit field (-1 or null)
 * and combines it with what super.getInputs() or super.getOutputs() report, using MinMaxHelper
 * min, max, union, intersect or clamp. canConnect compares what a candidate input reports against
 * these aggregated values, and any value of -1 skips its comparison. getStats and getSettings
 * write aggregated values into the RtpStreamInfo that the base class returns.
 */
package media.icelink;

/**
 * Provides grouped track constraints.
 */
public abstract class AggregateMediaConstraints extends MediaPipe<SourceB, ItemList, FrameRateNode, SourceList, AggregateMediaConstraints, EventArgs, VideoFrame, FrameCollection, VideoFormat>
    implements FrameRateNode,
               MediaTrack<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>,
               MediaFilter<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>,
               SourceB,
               MediaPipe2<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>,
               ManagedResource,
               Destroyable
{

    /** Creates a new AggregateMediaConstraints.
     */
    public AggregateMediaConstraints(VideoFormat outputFormat)
    {
        // Passes null as the input format, so only the output format is given to the base pipe.
        this(null, outputFormat);
    }

    /** Creates a new AggregateMediaConstraints.
     */
    public AggregateMediaConstraints(VideoFormat inputFormat, VideoFormat outputFormat)
    {
        super(inputFormat, outputFormat);
        
    }

    /**
     * Returns false at the first conflicting pair of values; the base class checks run first, so
     * they can reject before any value here is read.
     */
    @Override
    protected boolean canConnect(FrameRateNode input)
    {
        //let our base class perform its checks
        if (!super.canConnect(input)) {
            return false;
        }

        //each value offered by the input must lie within this pipe's limits
        double maximumAudioDelay = getMinHeight();
        double remoteDelay = input.getFrameRate();

        // For example, an input frame rate of 60 against a getMinHeight of 30 rejects the input;
        // if either side is -1 the comparison is skipped and the check passes.
        if (remoteDelay != -1 && maximumAudioDelay != -1 && remoteDelay > maximumAudioDelay) {

            return false;

        }

        double minimumAudioDelay = getMinFrameRateLimit();
        double remoteMaximumAudioDelay = input.getScale();

        // The opposite direction to the check above: the input's getScale must not be smaller than
        // this pipe's getMinFrameRateLimit.
        if (remoteMaximumAudioDelay != -1 && minimumAudioDelay != -1 && remoteMaximumAudioDelay < minimumAudioDelay) {
            return false;
        }

        double maximumAudioLatency = getMaxLatency();
        double remoteMinimumAudioLatency = input.getMinFrameRate();

        if (remoteMinimumAudioLatency != -1 && maximumAudioLatency != -1 && remoteMinimumAudioLatency > maximumAudioLatency) {
            return false;
        }

        double minimumBitrateCapable = getMinBitrate();
        double maximumBitrateAvailable = input.getMaxFrameRate();

        if (maximumBitrateAvailable != -1 && minimumBitrateCapable != -1 && maximumBitrateAvailable < minimumBitrateCapable) {
            return false;
        }

        Size3 maximumBitrateRange = getBitrateRange();
        Size3 bitrateRangeAvailable = input.getMinSize();

        // Size checks run only when both Size3 values are non-null; width and height are compared
        // separately, and each comparison is skipped when either side is -1.
        if (bitrateRangeAvailable != null && maximumBitrateRange != null) {

            if (bitrateRangeAvailable.getWidth() != -1 && maximumBitrateRange.getWidth() != -1 && bitrateRangeAvailable.getWidth() > maximumBitrateRange.getWidth()) {
                return false;
            }

            if (bitrateRangeAvailable.getHeight() != -1 && maximumBitrateRange.getHeight() != -1 && bitrateRangeAvailable.getHeight() > maximumBitrateRange.getHeight()) {
                return false;
            }

        }

        Size3 minimumBitrateRange = getFrameRateRange();
        Size3 bitrateRangeCapable = input.getMaxSize();

        // The input's max size must be no smaller than getFrameRateRange in either dimension; with
        // a width of 640 against 1280 the input is rejected.
        if (bitrateRangeCapable != null && minimumBitrateRange != null) {

            if (bitrateRangeCapable.getWidth() != -1 && minimumBitrateRange.getWidth() != -1 && bitrateRangeCapable.getWidth() < minimumBitrateRange.getWidth()) {
                return false;
            }

            if (bitrateRangeCapable.getHeight() != -1 && minimumBitrateRange.getHeight() != -1 && bitrateRangeCapable.getHeight() < minimumBitrateRange.getHeight()) {
                return false;
            }

        }

        //if all requirements are met, our inputs and outputs are compatible

        return true;
    }

    /**
     * Factory hook for the base class: wraps the given output in a new SourceList.
     */
    @Override
    protected SourceList createInputCollection(SourceB child)
    {
        return new SourceList(child);
    }

    /**
     * Factory hook for the base class: wraps the given input in a new ItemList.
     */
    @Override
    protected ItemList createOutputCollection(FrameRateNode candidate)
    {
        return new ItemList(candidate);
    }

    private double maxWidthLimit = -1;

    /**
     * Folds every input's getMinFrameRate into maxWidthLimit with minDouble; with no inputs the
     * field's value of -1 is returned.
     */
    @Override
    public double getMinFrameRate()
    {
        double maximumDelay = maxWidthLimit;

        FrameRateNode[] inputs = super.getInputs();
        for (FrameRateNode input : inputs) {
            maximumDelay = MinMaxHelper.minDouble(maximumDelay, input.getMinFrameRate());
        }

        return maximumDelay;
    }

    private double minWidthLimit = -1;

    /**
     * Same fold as getMinFrameRate but with maxDouble, starting from minWidthLimit.
     */
    @Override
    public double getMaxFrameRate()
    {
        double maximumLatency = minWidthLimit;

        FrameRateNode[] inputs = super.getInputs();
        for (FrameRateNode input : inputs) {
            maximumLatency = MinMaxHelper.maxDouble(maximumLatency, input.getMaxFrameRate());
        }

        return maximumLatency;

    }

    private double maxHeightLimit = -1;

    /**
     * Walks the outputs rather than the inputs and combines their getMinFrameRateLimit values with
     * minDouble.
     */
    @Override
    public double getMinFrameRateLimit()
    {
        double minimumDelay = maxHeightLimit;

        SourceB[] outputs = super.getOutputs();
        for (SourceB output : outputs) {
            minimumDelay = MinMaxHelper.minDouble(minimumDelay, output.getMinFrameRateLimit());
        }

        return minimumDelay;
    }

    private double minHeightLimit = -1;

    /**
     * Combines every output's getMinHeight with maxDouble, starting from minHeightLimit.
     */
    @Override
    public double getMinHeight()
    {
        double maximumDelay = minHeightLimit;

        SourceB[] outputs = super.getOutputs();
        for (SourceB output : outputs) {
            maximumDelay = MinMaxHelper.maxDouble(maximumDelay, output.getMinHeight());
        }

        return maximumDelay;

    }

    private double maxFrameRateLimit = -1;

    /**
     * The max over outputs is clamped between getMinFrameRateLimit and getMinHeight, and both
     * bounds walk the outputs again on every call.
     */
    @Override
    public double getMaxFrameRate2()
    {
        double maximumDelay = maxFrameRateLimit;

        SourceB[] outputs = super.getOutputs();
        for (SourceB output : outputs) {
            maximumDelay = MinMaxHelper.maxDouble(maximumDelay, output.getMaxFrameRate2());
        }

        double minDelay = getMinFrameRateLimit();
        double maxDelay = getMinHeight();

        return MinMaxHelper.clampDouble(maximumDelay, minDelay, maxDelay);

    }

    private double minFrameRateLimit = -1;

    /**
     * Combines every input's getScale with maxDouble; getStats copies this result into the stats.
     */
    @Override
    public double getScale()
    {
        double minimumDelay = minFrameRateLimit;

        FrameRateNode[] inputs = super.getInputs();
        for (FrameRateNode input : inputs) {
            minimumDelay = MinMaxHelper.maxDouble(minimumDelay, input.getScale());
        }

        return minimumDelay;

    }

    private double minBitrateLimit = -1;

    @Override
    public double getMinBitrate()
    {
        double minimumBitrate = minBitrateLimit;

        SourceB[] outputs = super.getOutputs();
        for (SourceB output : outputs) {
            minimumBitrate = MinMaxHelper.minDouble(minimumBitrate, output.getMinBitrate());
        }

        return minimumBitrate;
    }

    private double maxLatencyLimit = -1;

    /**
     * Result is the upper clamp bound used in getMaxDelay.
     */
    @Override
    public double getMaxLatency()
    {
        double maximumLatency = maxLatencyLimit;

        SourceB[] outputs = super.getOutputs();
        for (SourceB output : outputs) {
            maximumLatency = MinMaxHelper.maxDouble(maximumLatency, output.getMaxLatency());
        }

        return maximumLatency;
    }

    private double maxDelayLimit = -1;

    /**
     * As in getMaxFrameRate2: max over outputs, then clamped between getMinBitrate and
     * getMaxLatency.
     */
    @Override
    public double getMaxDelay()
    {
        double maximumDelay = maxDelayLimit;

        SourceB[] outputs = super.getOutputs();
        for (SourceB output : outputs) {
            maximumDelay = MinMaxHelper.maxDouble(maximumDelay, output.getMaxDelay());
        }

        double minDelay = getMinBitrate();
        double maxDelay = getMaxLatency();

        return MinMaxHelper.clampDouble(maximumDelay, minDelay, maxDelay);

    }

    private Size3 widthRange = null;

    /**
     * Union of all inputs' min sizes; this is the value that canConnect compares against an
     * input's getMinSize.
     */
    @Override
    public Size3 getMinSize()
    {
        Size3 bitrateRange = widthRange;

        FrameRateNode[] inputs = super.getInputs();
        for (FrameRateNode input : inputs) {
            bitrateRange = MinMaxHelper.unionRange(bitrateRange, input.getMinSize());
        }

        return bitrateRange;

    }

    private Size3 heightRange = null;

    /**
     * Intersects rather than unions the inputs' max sizes, starting from heightRange.
     */
    @Override
    public Size3 getMaxSize()
    {
        Size3 maximumBitrateRange = heightRange;

        FrameRateNode[] inputs = super.getInputs();
        for (FrameRateNode input : inputs) {
            maximumBitrateRange = MinMaxHelper.intersectRange(maximumBitrateRange, input.getMaxSize());
        }

        return maximumBitrateRange;

    }

    private Size3 frameRateRange = null;

    @Override
    public Size3 getFrameRateRange()
    {
        Size3 minimumBitrateRange = frameRateRange;

        SourceB[] outputs = super.getOutputs();
        for (SourceB output : outputs) {
            minimumBitrateRange = MinMaxHelper.unionRange(minimumBitrateRange, output.getFrameRateRange());
        }

        return minimumBitrateRange;

    }

    private Size3 bitrateRange = null;

    @Override
    public Size3 getBitrateRange()
    {
        Size3 bitrateRange = this.bitrateRange;

        SourceB[] outputs = super.getOutputs();
        for (SourceB output : outputs) {
            bitrateRange = MinMaxHelper.unionRange(bitrateRange, output.getBitrateRange());
        }

        return bitrateRange;

    }

    private Size3 latencyRange = null;

    /**
     * After the union over outputs, the result is merged with getFrameRateRange and
     * getBitrateRange, and each of these walks the outputs again.
     */
    @Override
    public Size3 getLatencyRange()
    {
        Size3 latencyRange = this.latencyRange;

        SourceB[] outputs = super.getOutputs();
        for (SourceB output : outputs) {
            latencyRange = MinMaxHelper.unionRange(latencyRange, output.getLatencyRange());
        }

        latencyRange = MinMaxHelper.mergeRanges(latencyRange, getFrameRateRange(), getBitrateRange());

        return latencyRange;

    }

    private double frameRateLimit = -1;

    /**
     * Combines every input's getFrameRate with minDouble; canConnect checks an input's value of
     * this against getMinHeight.
     */
    @Override
    public double getFrameRate()
    {
        double frameRate = frameRateLimit;
        FrameRateNode[] inputs = super.getInputs();
        for (FrameRateNode input : inputs) {
            frameRate = MinMaxHelper.minDouble(frameRate, input.getFrameRate());
        }
        return frameRate;
    }

    @Override
    public RtpStreamInfo getStats()
    {

        RtpStreamInfo stats = super.getStats();

        // The base class may return null; the stats are then returned without any aggregated
        // values.
        if (stats != null) {

            stats.setScale(getScale());
            stats.setFrameRate(getMaxFrameRate());
            stats.setSize(getMaxSize());

        }

        return stats;
    }

    @Override
    public RtpStreamInfo getSettings()
    {

        RtpStreamInfo settings = super.getSettings();

        // Settings use the clamped output-side values (getMaxFrameRate2, getMaxDelay,
        // getLatencyRange), whereas getStats uses input-side values.
        if (settings != null) {

            settings.setScale(getMaxFrameRate2());
            settings.setFrameRate(getMaxDelay());
            settings.setSize(getLatencyRange());

        }

        return settings;
    }
}
