/*
 * Passes one 20 ms frame of a 440 Hz tone through the whole G.722 chain: encoder, packetizer,
 * depacketizer and decoder, each stage attached to the next with addInput. The sink at the end
 * notes one entry per buffer of every frame it gets. The expected list reads as one buffer per
 * stage in chain order, from the original PCM through the encoded and packetized forms back to
 * decoded PCM.
 */
package fm.icelink.g722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fm.icelink.pcm.PcmFormat;
import java.util.ArrayList;
import java.util.List;
import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.DataBuffer2;
import media.icelink.DelayedStream;
import media.icelink.MediaSection;
import media.icelink.ScaledTrack;
import org.junit.Test;

public class G722ChainTest {

    private static final AudioCodecFormat FORMAT = new AudioCodecFormat(16000, 1);

    /** The end of the chain: it takes 16 kHz PCM and notes the lengths and clock rates it sees. */
    private static class Sink extends ScaledTrack {
        final List<String> seen = new ArrayList<String>();

        Sink() {
            super(new PcmFormat(FORMAT), new PcmFormat(FORMAT));
        }

        @Override
        protected void processFrame(AudioFrame frame, DelayedStream buffer) {
            for (DelayedStream b : frame.getBufferArray()) {
                // Each entry is the format and byte length, with an rtp mark for media sections,
                // e.g. rtp G722/8000:160.
                seen.add((b instanceof MediaSection ? "rtp " : "") + b.getFormat() + ":" + b.getDataBuffer().getLength());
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

    @Test
    public void pcmFrameGoesThroughTheG722Chain() {
        G722Encoder encoder = new G722Encoder(FORMAT);
        G722Packetizer packetizer = new G722Packetizer(FORMAT);
        G722Depacketizer depacketizer = new G722Depacketizer(FORMAT);
        G722Decoder decoder = new G722Decoder(FORMAT);
        Sink sink = new Sink();
        encoder.addInput(packetizer);
        packetizer.addInput(depacketizer);
        depacketizer.addInput(decoder);
        decoder.addInput(sink);

        // 20 ms at 16 kHz.
        DataBuffer2 pcm = DataBuffer2.allocate(640);
        // 320 samples fill the 640 bytes, two per sample.
        for (int i = 0; i < 320; i++) {
            // Amplitude 8000 of the 32767 short range, and & 0xFFFF writes negative samples as
            // their 16-bit two's complement.
            pcm.writeShortAt((int) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)) & 0xFFFF, i * 2);
        }
        assertTrue(encoder.receiveFrame(new AudioFrame(20, new DelayedStream(pcm, new PcmFormat(FORMAT)))));

        // 64 kbit/s gives one code byte for two samples; the RTP payload is stamped with G.722's 8000 Hz clock.
        assertEquals("[PCM/16000:640, G722/16000:160, rtp G722/8000:160, rtp G722/16000:160, PCM/16000:640]", sink.seen.toString());
    }
}
