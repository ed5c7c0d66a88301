/*
 * Tests how PCMU pipeline stages are linked and how frames move through them. A 20 ms PCM tone is
 * encoded, packetized, depacketized and decoded; each payload byte must be the mu-law code of its
 * sample, and the decoded samples must be within one quantisation step. Links between mismatched
 * formats, or to null, throw and leave nothing linked. A frame is handed on only while the next
 * stage has a consumer further down. After destroy, a stage takes no frames and its links are
 * gone.
 */
package fm.icelink.pcmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fm.icelink.pcm.PcmFormat;
import java.util.ArrayList;
import java.util.List;
import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.DataBuffer2;
import media.icelink.DelayedStream;
import media.icelink.MediaSection;
import media.icelink.RtpCodecInfo;
import media.icelink.ScaledTrack;
import org.junit.Test;

public class PcmuChainTest {

    /**
     * 8000 Hz mono; with 20 ms frames that is 160 samples per frame.
     */
    private static final AudioCodecFormat FORMAT = new AudioCodecFormat(8000, 1);

    /** The end of the chain: it takes PCM and keeps a copy of each sample and RTP payload it sees. */
    private static class Sink extends ScaledTrack {
        final List<int[]> samples = new ArrayList<int[]>();
        final List<byte[]> payloads = new ArrayList<byte[]>();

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
            for (DelayedStream b : frame.getBufferArray()) {
                // The packetizer's payload; the depacketizer's clone of it comes later.
                if (b instanceof MediaSection) {
                    // Only the first MediaSection buffer is kept; the loop stops there.
                    payloads.add(b.getDataBuffer().toArray());
                    break;
                }
            }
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
            return "Test Sink";
        }
    }

    /**
     * Builds a 20 ms PCM frame with one 16-bit value per sample.
     */
    private static AudioFrame pcmFrame(int[] samples) {
        DataBuffer2 data = DataBuffer2.allocate(samples.length * 2);
        for (int i = 0; i < samples.length; i++) {
            data.writeShortAt(samples[i], i * 2);
        }
        return new AudioFrame(20, new DelayedStream(data, new PcmFormat(FORMAT)));
    }

    private static int[] tone() {
        int[] samples = new int[160];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (int) (12000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        return samples;
    }

    @Test
    public void pcmFrameGoesThroughEncoderPacketizerDepacketizerAndDecoder() {
        PcmuEncoder encoder = new PcmuEncoder(FORMAT);
        PcmuPacketizer packetizer = new PcmuPacketizer(FORMAT);
        PcmuDepacketizer depacketizer = new PcmuDepacketizer(FORMAT);
        PcmuDecoder decoder = new PcmuDecoder(FORMAT);
        Sink sink = new Sink();
        encoder.addInput(packetizer);
        packetizer.addInput(depacketizer);
        depacketizer.addInput(decoder);
        decoder.addInput(sink);
        // Linking one way links the other way too.
        assertEquals(encoder, packetizer.getOutput());
        assertEquals(decoder, sink.getOutput());

        int[] input = tone();
        assertTrue(encoder.receiveFrame(pcmFrame(input)));

        assertEquals(1, sink.payloads.size());
        byte[] payload = sink.payloads.get(0);
        // One mu-law byte per sample: 160 samples give a 160-byte payload.
        assertEquals(160, payload.length);
        assertEquals(1, sink.samples.size());
        int[] output = sink.samples.get(0);
        assertEquals(input.length, output.length);
        for (int i = 0; i < input.length; i++) {
            // payload[i] is masked with 0xFF so the signed byte compares with the 0..255 code from
            // encode.
            assertEquals(MuLawConverter.encode(input[i]), payload[i] & 0xFF);
            assertTrue(i + ": " + input[i] + " -> " + output[i], Math.abs(output[i] - input[i]) <= Math.max(16, Math.abs(input[i]) / 16));
        }
    }

    @Test
    public void linksOfIncompatibleFormatsAndNullAreRefused() {
        PcmuEncoder encoder = new PcmuEncoder(FORMAT);
        try {
            // A packetizer for another clock rate does not take this encoder's output.
            encoder.addInput(new PcmuPacketizer(new AudioCodecFormat(16000, 1)));
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            encoder.addInput(null);
            fail();
        } catch (RuntimeException expected) {
        }
        // Neither refused call leaves an input behind.
        assertEquals(0, encoder.getInputs().length);
    }

    @Test
    public void framesStopAtAPipeWithNoConsumerAndAfterDestroy() {
        PcmuEncoder encoder = new PcmuEncoder(FORMAT);
        PcmuPacketizer packetizer = new PcmuPacketizer(FORMAT);
        encoder.addInput(packetizer);
        final List<AudioFrame> raised = new ArrayList<AudioFrame>();
        // The receiver counts the frames the packetizer raises, which shows whether the encoder
        // passed a frame on.
        packetizer.addFrameReceiver(new media.icelink.Callback2<AudioFrame>() {
            @Override
            public void invoke(AudioFrame frame) {
                raised.add(frame);
            }
        });
        // Nothing takes the packetizer's output, so the encoder does not hand it the frame.
        assertTrue(packetizer.isInputReady());
        assertTrue(encoder.receiveFrame(pcmFrame(tone())));
        assertEquals(0, raised.size());

        Sink sink = new Sink();
        packetizer.addInput(new PcmuDepacketizer(FORMAT));
        ((PcmuDepacketizer) packetizer.getInput()).addInput(new PcmuDecoder(FORMAT));
        // A depacketizer and decoder with no sink behind them do not change the packetizer's
        // state. Only once the sink closes the chain does isInputReady turn false and frames flow.
        assertTrue(packetizer.isInputReady());
        ((PcmuDecoder) ((PcmuDepacketizer) packetizer.getInput()).getInput()).addInput(sink);
        assertFalse(packetizer.isInputReady());
        assertTrue(encoder.receiveFrame(pcmFrame(tone())));
        // The frame sent before the sink was linked was dropped, so raised holds one frame, not
        // two.
        assertEquals(1, raised.size());
        assertEquals(1, sink.samples.size());

        // A frame without a buffer in the encoder's input format is passed over.
        AudioFrame pcmu = new AudioFrame(20, new DelayedStream(DataBuffer2.allocate(160), new PcmuFormat(FORMAT)));
        assertTrue(encoder.receiveFrame(pcmu));
        assertEquals(1, sink.samples.size());

        assertTrue(encoder.destroy());
        // A second destroy also returns true.
        assertTrue(encoder.destroy());
        // After destroy, receiveFrame returns false and nothing new reaches the sink.
        assertFalse(encoder.receiveFrame(pcmFrame(tone())));
        assertEquals(1, sink.samples.size());
        assertNotNull(packetizer.getFormat());
        // The packetizer keeps its format, but destroying the encoder has removed it from the
        // encoder's side of the link.
        assertEquals(0, packetizer.getOutputs().length);
    }
}
