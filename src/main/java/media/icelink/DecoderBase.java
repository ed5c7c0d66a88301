package media.icelink;

/**
 * Base of the video decoders. A decoder can start only on a key frame: until one has come, each
 * frame asks the encoder upstream for one (a picture loss indication, which reaches the encoder
 * as a control frame).
 */
public abstract class DecoderBase extends AggregateMediaConstraints
{
    private static ILogger log = Log.getLoggerFor(DecoderBase.class);
    private boolean keyFrameSeen;

    public DecoderBase(VideoFormat inputFormat, VideoFormat outputFormat)
    {
        super(inputFormat, outputFormat);
    }

    protected abstract boolean isKeyFrame(DataBuffer2 buffer);

    @Override
    protected void processFrame(EventArgs args, VideoFrame frame)
    {
        if (!keyFrameSeen)
        {
            keyFrameSeen = isKeyFrame(frame.getFirstBuffer());
            if (!keyFrameSeen)
            {
                raiseKeyFrameRequest(Strings.concat(getDescription(), " is waiting for a keyframe."));
            }
        }
    }

    protected void raiseKeyFrameRequest(String reason)
    {
        log.logDebug(reason);
        raiseControlFrame(new PictureLossIndication());
    }

    public String getLabel()
    {
        return getDescription();
    }
}
