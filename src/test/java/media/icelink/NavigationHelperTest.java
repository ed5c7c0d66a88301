/*
 * Checks that the G.722 decoder fills a hole between frames with a silent PCM frame of the right
 * length. Encoded 20 ms frames with chosen end times go in, and a Sink records each decoded
 * frame's duration and data. In real-time mode no silence frame is added.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;

import fm.icelink.g722.G722Decoder;
import fm.icelink.g722.G722Format;
import fm.icelink.pcm.PcmFormat;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class NavigationHelperTest {

    /**
     * 16 kHz mono, so 1 ms is 16 samples, and 32 bytes of 16-bit PCM.
     */
    private static final AudioCodecFormat FORMAT = new AudioCodecFormat(16000, 1);

    /** Takes the decoder's PCM and keeps each frame's duration and buffer. */
    private static class Sink extends ScaledTrack {
        final List<Integer> durations = new ArrayList<Integer>();
        final List<DataBuffer2> buffers = new ArrayList<DataBuffer2>();

        Sink() {
            super(new PcmFormat(FORMAT), new PcmFormat(FORMAT));
        }

        @Override
        protected void processFrame(AudioFrame frame, DelayedStream buffer) {
            durations.add(frame.getDurationMs());
            buffers.add(buffer.getDataBuffer());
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
            return "Sink";
        }
    }

    /** 20 ms of G.722 (160 code bytes) that ends at the given tick of the 16 kHz clock. */
    private static AudioFrame g722(long endTime) {
        // setPacketized(false) is set on each input format before the frame is built.
        G722Format format = new G722Format(FORMAT);
        format.setPacketized(false);
        DataBuffer2 codes = DataBuffer2.allocate(160);
        codes.fill((byte) 0x55);
        AudioFrame frame = new AudioFrame(20, new DelayedStream(codes, format));
        frame.setEndTime(endTime);
        return frame;
    }

    @Test
    public void aGapBetweenDecodedFramesIsFilledWithSilence() {
        G722Decoder decoder = new G722Decoder(FORMAT);
        Sink sink = new Sink();
        decoder.addInput(sink);

        decoder.receiveFrame(g722(320));
        // The end times differ by 960 ticks, 60 ms at 16 kHz; this frame covers only its last 20
        // ms, so 40 ms are missing.
        decoder.receiveFrame(g722(1280)); // ends 60 ms after the first: 40 ms are missing
        decoder.receiveFrame(g722(1600)); // right after

        // Four frames come out: the first, the 40 ms silence, then the second and third.
        assertEquals(4, sink.durations.size());
        assertEquals(Integer.valueOf(40), sink.durations.get(1));
        DataBuffer2 silence = sink.buffers.get(1);
        // 40 ms times 16 samples per ms times 2 bytes gives 1280 bytes, all zero samples.
        assertEquals(40 * 16 * 2, silence.getLength());
        for (int i = 0; i < silence.getLength(); i += 2) {
            assertEquals(0, silence.getSignedShortAt(i));
        }
        // 20 ms of decoded PCM is 320 samples, or 640 bytes.
        assertEquals(640, sink.buffers.get(2).getLength());
        assertEquals(640, sink.buffers.get(3).getLength());

        // In real time no silence is sent.
        decoder.setRealtime(true);
        // 3200 ends 100 ms after 1600, an 80 ms gap, yet in real time only the frame itself comes
        // out.
        decoder.receiveFrame(g722(3200));
        assertEquals(5, sink.durations.size());
    }
}
