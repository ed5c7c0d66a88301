package media.icelink;

/**
 * A video pipe that passes frames through unchanged.
 */
public class IdentityVideoPipe extends AggregateMediaConstraints
{
    /**
     * Initializes a new instance.
     * @param videoCodec The video format.
     */
    public IdentityVideoPipe(VideoFormat videoCodec)
    {
        // Input and output each get their own clone of the same format, so both sides start out
        // identical.
        super(videoCodec.clone(), videoCodec.clone());
    }

    @Override
    public String getDescription()
    {
        return Format.format("Identity Video Pipe ({0})", super.getOutputFormat().getName());
    }

    @Override
    protected void onDestroy()
    {
        // no-op
    }

    @Override
    protected void processFrame(EventArgs outputFrame, VideoFrame videoFrame)
    {
        // The frame is emitted as it is.
        raiseFrame(outputFrame);
    }
}
