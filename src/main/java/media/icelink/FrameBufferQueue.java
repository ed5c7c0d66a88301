package media.icelink;

import java.io.ByteArrayOutputStream;

/**
 * Cuts the 16-bit PCM of an audio source into frames of a fixed duration, whatever the size of
 * the buffers it is given, and hands each to the handler. The first frame takes the start time
 * (system ticks) and end time (clock units) of the buffer its first sample came with; each
 * following frame is one duration later. While muted the frames carry silence.
 */
class FrameBufferQueue
{
    private final int durationMs;
    private final int frameBytes;
    private final int frameSamples;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private Callback2<AudioFrame> handler;
    private boolean muted;
    private long startTime = -1;
    private long endTime = -1;

    public FrameBufferQueue(int durationMs, AudioCodecFormat format)
    {
        this.durationMs = durationMs;
        this.frameSamples = format.getClockRate() * durationMs / 1000;
        this.frameBytes = frameSamples * format.getChannelCount() * 2;
    }

    public void setHandler(Callback2<AudioFrame> handler)
    {
        this.handler = handler;
    }

    public void setMuted(boolean muted)
    {
        this.muted = muted;
    }

    public void process(AudioFrame frame, DelayedStream samples)
    {
        DataBuffer2 data = samples.getDataBuffer();
        synchronized (pending)
        {
            if (pending.size() == 0)
            {
                startTime = frame.getStartTime();
                endTime = frame.getEndTime();
            }
            pending.write(data.getBuffer(), data.getOffset(), data.getLength());
            if (pending.size() < frameBytes)
            {
                return;
            }
        }
        while (true)
        {
            AudioFrame out;
            synchronized (pending)
            {
                if (pending.size() < frameBytes)
                {
                    return;
                }
                byte[] bytes = pending.toByteArray();
                pending.reset();
                pending.write(bytes, frameBytes, bytes.length - frameBytes);
                DataBuffer2 chunk = DataBuffer2.wrap(muted ? new byte[frameBytes] : java.util.Arrays.copyOf(bytes, frameBytes), data.isLittleEndian());
                out = new AudioFrame(durationMs, new DelayedStream(chunk, samples.getFormat()));
                out.setStartTime(startTime);
                out.setEndTime(endTime);
                startTime += (long) durationMs * TimeUnits.getTicksPerMillisecond();
                endTime += frameSamples;
            }
            Callback2<AudioFrame> handler = this.handler;
            if (handler != null)
            {
                handler.invoke(out);
            }
        }
    }
}
