package media.icelink;

/**
 * An audio sink that takes PCM frames and keeps nothing but their count.
 */
public class NullAudioSink extends AudioSink
{
    private long frameCount;

    public NullAudioSink()
    {
        super(new fm.icelink.pcm.PcmFormat(48000, 2));
    }

    public long getFrameCount()
    {
        return frameCount;
    }

    @Override
    protected void processBuffer(AudioFrame frame, DelayedStream buffer)
    {
        frameCount++;
    }

    @Override
    protected void releaseResources()
    {
    }

    @Override
    public String getDescription()
    {
        return "Null Audio Sink";
    }
}
