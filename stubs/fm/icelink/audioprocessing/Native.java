package fm.icelink.audioprocessing;

import java.util.ArrayDeque;
import media.icelink.AudioFrame;
import media.icelink.DataBuffer2;
import media.icelink.DelayedStream;
import media.icelink.RtpCodecInfo;

/**
 * Stand-in for the JNI bridge to the native echo canceller, which has no library here: a plain
 * NLMS adaptive filter. Rendered (speaker) samples are the far-end reference; each capture sample
 * has the filter's estimate of the echo of that reference taken off it, and the filter adapts to
 * the echo path. The filter spans filterLength milliseconds of the reference.
 */
class Native
{
    private static final double STEP = 0.5;

    private final int clockRate;
    private final int payloadType;
    private final ArrayDeque<Integer> pending = new ArrayDeque<Integer>();
    private double[] weights = new double[0];
    private double[] history = new double[0];
    private int position;
    private double energy;

    Native(int clockRate, int payloadType)
    {
        this.clockRate = clockRate;
        this.payloadType = payloadType;
    }

    void render(AudioFrame frame)
    {
        DataBuffer2 data = frame.getLastBuffer().getDataBuffer();
        synchronized (pending)
        {
            for (int i = 0; i + 1 < data.getLength(); i += 2)
            {
                pending.add(data.getSignedShortAt(i));
            }
        }
    }

    DelayedStream processCapture(AudioFrame frame, DelayedStream source, RtpCodecInfo outputFormat, int filterLength)
    {
        if (source == null)
        {
            return null;
        }
        int taps = Math.max(1, filterLength * clockRate / 1000);
        if (weights.length != taps)
        {
            weights = new double[taps];
            history = new double[taps];
            position = 0;
            energy = 0;
        }
        DataBuffer2 input = source.getDataBuffer();
        DataBuffer2 output = DataBuffer2.allocate(input.getLength() / 2 * 2, input.isLittleEndian());
        for (int i = 0; i + 1 < input.getLength(); i += 2)
        {
            Integer far;
            synchronized (pending)
            {
                far = pending.poll();
            }
            double x = far == null ? 0 : far;
            energy += x * x - history[position] * history[position];
            history[position] = x;

            double estimate = 0;
            for (int k = 0, j = position; k < taps; k++, j = j == 0 ? taps - 1 : j - 1)
            {
                estimate += weights[k] * history[j];
            }
            double error = input.getSignedShortAt(i) - estimate;
            double step = STEP * error / (energy + 1);
            for (int k = 0, j = position; k < taps; k++, j = j == 0 ? taps - 1 : j - 1)
            {
                weights[k] += step * history[j];
            }
            position = (position + 1) % taps;
            output.writeShortAt((int) Math.max(-32768, Math.min(32767, Math.round(error))) & 0xFFFF, i);
        }
        return new DelayedStream(output, outputFormat);
    }

    void destroy()
    {
        synchronized (pending)
        {
            pending.clear();
        }
        weights = new double[0];
        history = new double[0];
    }
}
