/*
 * Tests whole 8 kHz mono audio chains with PCMU encoding and packetizing, looped back by an
 * AudioStream listener so every sent frame is also received. The first test runs a captured echo
 * through the echo canceller, with a speaker track giving the far-end signal, and expects the
 * output energy to be far below the echo's. The second checks that the send track's gain scales
 * the samples. The third queues a DTMF tone and checks the telephone-event packets sent among the
 * audio frames.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fm.icelink.audioprocessing.AecProcessor;
import fm.icelink.dtmf.DtmfEvent;
import fm.icelink.dtmf.TelephoneEventPacket;
import fm.icelink.pcm.PcmFormat;
import fm.icelink.pcmu.PcmuDecoder;
import fm.icelink.pcmu.PcmuDepacketizer;
import fm.icelink.pcmu.PcmuEncoder;
import fm.icelink.pcmu.PcmuPacketizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.Test;

public class AudioStreamTest {

    private static final AudioCodecFormat FORMAT = new AudioCodecFormat(8000, 1);

    private static class TestSource extends AudioSource {
        /**
         * Capture timestamp, starting at 1000 and advanced by the sample count, so frames follow
         * each other without gaps on the 8 kHz clock.
         */
        private long timestamp = 1000;

        TestSource() {
            super(new PcmFormat(FORMAT));
        }

        void capture(int[] samples) {
            // Each frame is labelled 20 ms, which matches the 160-sample chunks the tests capture.
            AudioFrame frame = new AudioFrame(20, pcm(samples));
            frame.setEndTime(timestamp);
            timestamp += samples.length;
            processFrame(frame);
        }

        @Override
        public String getDescription() {
            return "Test Source";
        }
    }

    /** The speaker: the far end's audio, which the echo canceller listens to. */
    private static class Speaker extends ScaledTrack {
        Speaker() {
            super(new PcmFormat(FORMAT), new PcmFormat(FORMAT));
        }

        @Override
        protected void processFrame(AudioFrame frame, DelayedStream buffer) {
        }

        @Override
        protected void onDestroy() {
        }

        @Override
        public String getDescription() {
            return "Test Speaker";
        }
    }

    private static class Sink extends AudioSink {
        final List<int[]> samples = new ArrayList<int[]>();

        Sink() {
            super(new PcmFormat(FORMAT));
        }

        @Override
        protected void processBuffer(AudioFrame frame, DelayedStream buffer) {
            DataBuffer2 data = buffer.getDataBuffer();
            int[] out = new int[data.getLength() / 2];
            for (int i = 0; i < out.length; i++) {
                out[i] = data.getSignedShortAt(i * 2);
            }
            samples.add(out);
        }

        @Override
        protected void releaseResources() {
        }

        @Override
        public String getDescription() {
            return "Test Sink";
        }
    }

    /**
     * Packs the samples as 16-bit values; the & 0xFFFF keeps a negative sample as its low 16
     * two's-complement bits.
     */
    private static DelayedStream pcm(int[] samples) {
        DataBuffer2 data = DataBuffer2.allocate(samples.length * 2);
        for (int i = 0; i < samples.length; i++) {
            data.writeShortAt(samples[i] & 0xFFFF, i * 2);
        }
        return new DelayedStream(data, new PcmFormat(FORMAT));
    }

    /**
     * A sum of squares in double, so 160 samples of up to 32767 squared cannot overflow.
     */
    private static double energy(int[] samples) {
        double sum = 0;
        for (int s : samples) {
            sum += (double) s * s;
        }
        return sum;
    }

    /** A stream whose sent frames come back in as new frames, as over a transport that loops. */
    private static AudioStream loopback(AudioTrack send, AudioTrack receive, final List<AudioFrame> sent) {
        // Each frame the stream raises for sending is added to sent and fed back as a clone
        // through receiveFrame, so the receive chain sees what the send chain produced.
        final AudioStream stream = new AudioStream(send, receive);
        stream.addFrameListener(new Callback2<AudioFrame>() {
            @Override
            public void invoke(AudioFrame frame) {
                sent.add(frame);
                // Cloning keeps the recorded frame apart from the one the receive side works on.
                stream.receiveFrame((AudioFrame) frame.clone());
            }
        });
        return stream;
    }

    @Test
    public void capturedAudioGoesThroughTheEchoCancellerAndTheStreamToThePlayingTrack() {
        TestSource source = new TestSource();
        AecProcessor aec = new AecProcessor(FORMAT, 32);
        Speaker speaker = new Speaker();
        aec.setSpeaker(speaker);
        PcmuEncoder encoder = new PcmuEncoder(FORMAT);
        PcmuPacketizer packetizer = new PcmuPacketizer(FORMAT);
        source.addInput(aec);
        aec.addInput(encoder);
        encoder.addInput(packetizer);
        PcmuDepacketizer depacketizer = new PcmuDepacketizer(FORMAT);
        PcmuDecoder decoder = new PcmuDecoder(FORMAT);
        Sink sink = new Sink();
        depacketizer.addInput(decoder);
        decoder.addInput(sink);
        AudioTrack sendTrack = new AudioTrack(source);
        AudioTrack receiveTrack = new AudioTrack(depacketizer);
        List<AudioFrame> sent = new ArrayList<AudioFrame>();
        loopback(sendTrack, receiveTrack, sent);

        // The send track only reports running once its source is started, and stops with it.
        assertFalse(sendTrack.isRunning());
        source.start();
        assertTrue(sendTrack.isRunning());

        // The microphone hears only the speaker, 12 samples late at 60 %.
        Random random = new Random(7);
        // 60 chunks of 160 samples, 20 ms each and 1.2 s in all, of Gaussian noise with a
        // deviation of 4000, seeded so runs repeat.
        int[] far = new int[160 * 60];
        for (int i = 0; i < far.length; i++) {
            far[i] = (int) (random.nextGaussian() * 4000);
        }
        double echoEnergy = 0;
        for (int n = 0; n < 60; n++) {
            int[] farChunk = new int[160];
            int[] echo = new int[160];
            for (int i = 0; i < 160; i++) {
                int t = n * 160 + i;
                farChunk[i] = far[t];
                // The t >= 12 guard covers the first 12 samples, which have nothing to echo yet,
                // so the index never goes below zero.
                echo[i] = (int) (0.6 * (t >= 12 ? far[t - 12] : 0));
            }
            // The speaker gets each chunk before the capture of its matching echo.
            speaker.receiveFrame(new AudioFrame(20, pcm(farChunk)));
            source.capture(echo);
            // Only the last five chunks are measured, after the canceller has had 55 chunks, 1.1
            // s, of input.
            if (n >= 55) {
                echoEnergy += energy(echo);
            }
        }
        assertEquals(60, sent.size());
        assertEquals(60, sink.samples.size());
        double residual = 0;
        for (int n = 55; n < 60; n++) {
            assertEquals(160, sink.samples.get(n).length);
            residual += energy(sink.samples.get(n));
        }
        // The residual must stay below 0.1 % of the echo energy, which is at least 30 dB of
        // suppression.
        assertTrue(residual + " of " + echoEnergy, residual < echoEnergy / 1000);

        source.stop();
        assertFalse(sendTrack.isRunning());
    }

    @Test
    public void theSendingTracksGainScalesTheCapturedAudio() {
        TestSource source = new TestSource();
        PcmuEncoder encoder = new PcmuEncoder(FORMAT);
        PcmuPacketizer packetizer = new PcmuPacketizer(FORMAT);
        source.addInput(encoder);
        encoder.addInput(packetizer);
        PcmuDepacketizer depacketizer = new PcmuDepacketizer(FORMAT);
        PcmuDecoder decoder = new PcmuDecoder(FORMAT);
        Sink sink = new Sink();
        depacketizer.addInput(decoder);
        decoder.addInput(sink);
        AudioTrack sendTrack = new AudioTrack(source);
        loopback(sendTrack, new AudioTrack(depacketizer), new ArrayList<AudioFrame>());

        // A gain of 0.25 should turn the constant 8000 into 2000.
        sendTrack.setGain(0.25);
        int[] samples = new int[160];
        java.util.Arrays.fill(samples, 8000);
        source.capture(samples);
        assertEquals(1, sink.samples.size());
        for (int s : sink.samples.get(0)) {
            // The 125 margin allows for PCMU's lossy coding around 2000.
            assertTrue(String.valueOf(s), Math.abs(s - 2000) <= 125);
        }
    }

    @Test
    public void queuedDtmfTonesGoOutInChunksWithTheSentAudioAndEndThreeTimes() {
        TestSource source = new TestSource();
        PcmuEncoder encoder = new PcmuEncoder(FORMAT);
        PcmuPacketizer packetizer = new PcmuPacketizer(FORMAT);
        source.addInput(encoder);
        encoder.addInput(packetizer);
        PcmuDepacketizer depacketizer = new PcmuDepacketizer(FORMAT);
        List<AudioFrame> sent = new ArrayList<AudioFrame>();
        AudioStream stream = loopback(new AudioTrack(source), new AudioTrack(depacketizer), sent);

        // One tone, "5", lasting 40 ms.
        stream.insertDtmfTones(new DtmfEvent[] {new DtmfEvent("5", 40)});
        for (int n = 0; n < 3; n++) {
            // Three silent 20 ms captures give the stream frames to send the tone packets with.
            source.capture(new int[160]);
        }

        List<TelephoneEventPacket> tones = new ArrayList<TelephoneEventPacket>();
        int audio = 0;
        for (AudioFrame frame : sent) {
            DelayedStream buffer = frame.getLastBuffer();
            // Frames are told apart by the format name of their last buffer: telephone-event
            // frames are parsed as tone packets, and any other frame counts as audio.
            if (RtpCodecInfo.getTelephoneEventName().equalsIgnoreCase(buffer.getFormat().getName())) {
                tones.add(TelephoneEventPacket.parse(buffer.getDataBuffer()));
            } else {
                audio++;
            }
        }
        assertEquals(3, audio);
        // 40 ms in chunks of 20 ms: one chunk, then the last one, which is sent three times.
        assertEquals(4, tones.size());
        for (TelephoneEventPacket tone : tones) {
            assertEquals(5, tone.getEventId());
            // Every packet reports a duration of 160 clock units, which is 20 ms at 8 kHz.
            assertEquals(160, tone.getDuration());
        }
        assertFalse(tones.get(0).isEndOfEvent());
        assertTrue(tones.get(3).isEndOfEvent());
    }
}
