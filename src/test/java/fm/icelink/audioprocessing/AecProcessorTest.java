/*
 * Checks that AecProcessor takes a simulated echo out of the capture signal. For each of 60
 * frames, 20 ms of Gaussian noise goes to the speaker track first. A capture frame holding only
 * that noise's delayed, scaled copy then goes to the processor, whose output lands in a Pcm sink
 * that keeps every frame's samples. After 55 frames to settle, the energy in the last five output
 * frames is compared with the energy of the echo that went in.
 */
package fm.icelink.audioprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fm.icelink.pcm.PcmFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.DataBuffer2;
import media.icelink.DelayedStream;
import media.icelink.ScaledTrack;
import org.junit.Test;

public class AecProcessorTest {

    private static final AudioCodecFormat FORMAT = new AudioCodecFormat(8000, 1);

    /** A PCM pipe: the speaker path, or the end of the capture path keeping what it gets. */
    private static class Pcm extends ScaledTrack {
        final List<int[]> samples = new ArrayList<int[]>();

        Pcm() {
            super(new PcmFormat(FORMAT), new PcmFormat(FORMAT));
        }

        @Override
        protected void processFrame(AudioFrame frame, DelayedStream buffer) {
            DataBuffer2 data = buffer.getDataBuffer();
            // Two bytes per sample: a 320-byte frame gives 160 samples, each read back signed.
            int[] out = new int[data.getLength() / 2];
            for (int i = 0; i < out.length; i++) {
                out[i] = data.getSignedShortAt(i * 2);
            }
            samples.add(out);
        }

        @Override
        public boolean isInputReady() {
            return false;
        }

        @Override
        protected void onDestroy() {
        }

        @Override
        public String getDescription() {
            return "Test PCM";
        }
    }

    private static AudioFrame frame(int[] samples) {
        DataBuffer2 data = DataBuffer2.allocate(samples.length * 2);
        for (int i = 0; i < samples.length; i++) {
            data.writeShortAt(samples[i] & 0xFFFF, i * 2);
        }
        return new AudioFrame(20, new DelayedStream(data, new PcmFormat(FORMAT)));
    }

    private static double energy(int[] samples) {
        double sum = 0;
        for (int s : samples) {
            sum += (double) s * s;
        }
        return sum;
    }

    @Test
    public void theEchoOfTheSpeakerIsTakenOutOfTheCapture() {
        AecProcessor aec = new AecProcessor(FORMAT, 32);
        Pcm speaker = new Pcm();
        Pcm sink = new Pcm();
        aec.setSpeaker(speaker);
        aec.addInput(sink);

        // A fixed seed gives the same noise, and so the same result, on every run.
        Random random = new Random(7);
        int[] far = new int[160 * 60];
        for (int i = 0; i < far.length; i++) {
            // A standard deviation of 4000 keeps the samples well inside the 16-bit range.
            far[i] = (int) (random.nextGaussian() * 4000);
        }
        double echoEnergy = 0;
        for (int n = 0; n < 60; n++) {
            int[] farChunk = new int[160];
            int[] echo = new int[160];
            for (int i = 0; i < 160; i++) {
                // t is the sample's index over the whole run, so the delayed taps reach back into
                // earlier frames and read as 0 before the first 12 or 15 samples.
                int t = n * 160 + i;
                farChunk[i] = far[t];
                // The room: the speaker comes back 12 samples later at 60 % and 3 samples after that at 20 %.
                echo[i] = (int) (0.6 * (t >= 12 ? far[t - 12] : 0) + 0.2 * (t >= 15 ? far[t - 15] : 0));
            }
            speaker.receiveFrame(frame(farChunk));
            aec.receiveFrame(frame(echo));
            // Only frames 55 to 59 count, once 55 frames, 1.1 s, have gone by.
            if (n >= 55) {
                echoEnergy += energy(echo);
            }
        }
        // One output frame per capture frame.
        assertEquals(60, sink.samples.size());
        double residual = 0;
        for (int n = 55; n < 60; n++) {
            residual += energy(sink.samples.get(n));
        }
        // More than 30 dB of the echo is gone once the filter has settled.
        assertTrue(residual + " of " + echoEnergy, residual < echoEnergy / 1000);
    }
}
