/*
 * Drives the PCMU chain from an AudioSource subclass that takes raw samples the way a capture
 * device would. The chain is source, encoder, packetizer, depacketizer, decoder and a sink that
 * records each frame's samples and start time. Captures of 30 ms must come out as 20 ms frames
 * spaced exactly 20 ms apart. Muting the source must make later frames near-silent. An encoded
 * frame with no timestamp must be refused with an exception.
 */
package fm.icelink.pcmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fm.icelink.pcm.PcmFormat;
import java.util.ArrayList;
import java.util.List;
import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.AudioSource;
import media.icelink.DataBuffer2;
import media.icelink.DelayedStream;
import media.icelink.ScaledTrack;
import media.icelink.TimeUnits;
import org.junit.Test;

public class AudioSourceChainTest {

    /**
     * 8000 Hz mono, so 8 samples make one millisecond and 160 samples make a 20 ms frame.
     */
    private static final AudioCodecFormat FORMAT = new AudioCodecFormat(8000, 1);

    /** A source fed by the test, as a microphone would feed it. */
    private static class TestSource extends AudioSource {
        TestSource() {
            super(new PcmFormat(FORMAT));
        }

        void capture(int[] samples, long timestamp) {
            DataBuffer2 data = DataBuffer2.allocate(samples.length * 2);
            for (int i = 0; i < samples.length; i++) {
                // Masking with 0xFFFF stores the low 16 bits of a negative sample, so the sink's
                // signed read gives the same value back.
                data.writeShortAt(samples[i] & 0xFFFF, i * 2);
            }
            // The duration in milliseconds is the sample count divided by 8; 240 samples give 30
            // ms. The end time set just below is the capture timestamp.
            AudioFrame frame = new AudioFrame(samples.length / 8, new DelayedStream(data, new PcmFormat(FORMAT)));
            frame.setEndTime(timestamp);
            processFrame(frame);
        }

        void captureEncoded() {
            // A 160-byte PCMU frame with no end time set; the second test expects processFrame to
            // throw on it.
            processFrame(new AudioFrame(20, new DelayedStream(DataBuffer2.allocate(160), new PcmuFormat(FORMAT))));
        }

        @Override
        public String getDescription() {
            return "Test Source";
        }
    }

    private static class Sink extends ScaledTrack {
        final List<int[]> samples = new ArrayList<int[]>();
        final List<Long> startTimes = new ArrayList<Long>();

        Sink() {
            super(new PcmFormat(FORMAT), new PcmFormat(FORMAT));
        }

        @Override
        protected void processFrame(AudioFrame frame, DelayedStream buffer) {
            DataBuffer2 data = buffer.getDataBuffer();
            int[] out = new int[data.getLength() / 2];
            for (int i = 0; i < out.length; i++) {
                out[i] = data.getSignedShortAt(i * 2);
            }
            samples.add(out);
            startTimes.add(frame.getStartTime());
        }

        @Override
        public boolean isInputReady() {
            // The PCMU chain test shows that with a sink returning false at the end of the chain,
            // the packetizer's isInputReady turns false and frames reach the sink.
            return false;
        }

        @Override
        protected void onDestroy() {
        }

        @Override
        public String getDescription() {
            return "Test Sink";
        }
    }

    private static int[] tone(int from, int count) {
        int[] samples = new int[count];
        for (int i = 0; i < count; i++) {
            // A 440 Hz sine with peak 12000 at 8000 Hz. Because from shifts the phase, tone(0,
            // 240), tone(240, 240) and tone(480, 240) join into the same samples as tone(0, 720).
            samples[i] = (int) (12000 * Math.sin(2 * Math.PI * 440 * (from + i) / 8000.0));
        }
        return samples;
    }

    @Test
    public void capturedAudioGoesFromTheSourceThroughThePcmuChainInFramesOf20Ms() {
        TestSource source = new TestSource();
        PcmuEncoder encoder = new PcmuEncoder(FORMAT);
        PcmuPacketizer packetizer = new PcmuPacketizer(FORMAT);
        PcmuDepacketizer depacketizer = new PcmuDepacketizer(FORMAT);
        PcmuDecoder decoder = new PcmuDecoder(FORMAT);
        Sink sink = new Sink();
        source.addInput(encoder);
        encoder.addInput(packetizer);
        packetizer.addInput(depacketizer);
        depacketizer.addInput(decoder);
        decoder.addInput(sink);

        // Three captures of 30 ms make four frames of 20 ms, with 10 ms left over.
        for (int n = 0; n < 3; n++) {
            // The timestamps 1000, 1240 and 1480 advance by the 240 samples of each capture.
            source.capture(tone(n * 240, 240), 1000 + n * 240);
        }
        assertEquals(4, sink.samples.size());
        // Four frames of 160 samples use the first 640 of the 720 captured samples.
        int[] input = tone(0, 640);
        for (int f = 0; f < 4; f++) {
            int[] output = sink.samples.get(f);
            assertEquals(160, output.length);
            for (int i = 0; i < 160; i++) {
                int expected = input[f * 160 + i];
                // The tolerance is the larger of 16 and |expected| / 16, the quantisation bound
                // also used in G711Test.
                assertTrue(Math.abs(output[i] - expected) <= Math.max(16, Math.abs(expected) / 16));
            }
            if (f > 0) {
                assertEquals(20L * TimeUnits.getTicksPerMillisecond(), sink.startTimes.get(f) - sink.startTimes.get(f - 1));
            }
        }

        source.setMuted(true);
        // Capture continues at sample 720 with timestamp 1720. After muting, the fifth frame the
        // sink gets must hold only values within 8 of zero.
        source.capture(tone(720, 160), 1720);
        for (int s : sink.samples.get(4)) {
            assertTrue(Math.abs(s) <= 8);
        }
    }

    @Test
    public void encodedAudioWithoutATimestampIsRefused() {
        try {
            new TestSource().captureEncoded();
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
