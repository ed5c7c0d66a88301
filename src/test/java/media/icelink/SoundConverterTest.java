/*
 * Tests a format-converting pipe placed between two recording pipes: chain links a Pass source to
 * a SoundConverter and that to a Pass sink, and each Pass records the buffers it is handed, so the
 * sink's list shows what the converter produced. The chain has to be linked with addInput before
 * any frame is sent. The tests cover resampling with upmixing at the same duration, stereo-to-mono
 * mixing by averaging, a matching format that passes unchanged, and a half sample that both the
 * converter and a ClockRateConverter refuse.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fm.icelink.pcm.PcmFormat;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SoundConverterTest {

    /** A pipe at either end of the chain: it raises what it gets and keeps the buffers it sees. */
    private static class Pass extends ScaledTrack {
        /**
         * Buffers in the order processFrame got them. On the sink, these are the buffers the
         * converter passed on.
         */
        final List<DelayedStream> seen = new ArrayList<DelayedStream>();

        Pass(AudioCodecFormat format) {
            super(new PcmFormat(format), new PcmFormat(format));
        }

        @Override
        protected void processFrame(AudioFrame frame, DelayedStream buffer) {
            seen.add(buffer);
            applyScaleY(frame);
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
            return "Pass";
        }
    }

    /**
     * Returns the source at index 0 and the sink at index 1. The converter can only be reached
     * through them.
     */
    private static Pass[] chain(AudioCodecFormat in, AudioCodecFormat out) {
        Pass source = new Pass(in);
        SoundConverter converter = new SoundConverter(out);
        Pass sink = new Pass(out);
        source.addInput(converter);
        converter.addInput(sink);
        return new Pass[] {source, sink};
    }

    /**
     * Byte offset i gets the 16-bit value i * 50, so sample n is 100 * n (0, 100, 200 ...). With
     * an odd length, the last byte stays untouched. The fixed duration of 20 fits 320 bytes of
     * 8000 Hz mono, which is 160 samples.
     */
    private static AudioFrame frame(int byteLength, AudioCodecFormat format) {
        DataBuffer2 data = DataBuffer2.allocate(byteLength);
        for (int i = 0; i + 1 < byteLength; i += 2) {
            data.writeShortAt(i * 50, i);
        }
        return new AudioFrame(20, new DelayedStream(data, new PcmFormat(format)));
    }

    @Test
    public void monoAt8000BecomesStereoAt48000OfTheSameDuration() {
        AudioCodecFormat out = new AudioCodecFormat(48000, 2);
        Pass[] ends = chain(new AudioCodecFormat(8000, 1), out);
        assertTrue(ends[0].receiveFrame(frame(320, new AudioCodecFormat(8000, 1))));

        assertEquals(1, ends[1].seen.size());
        DelayedStream converted = ends[1].seen.get(0);
        assertEquals(48000, converted.getFormat().getClockRate());
        assertEquals(2, converted.getFormat().getChannelCount());
        DataBuffer2 data = converted.getDataBuffer();
        // At 48000 Hz stereo with 4 bytes per frame, 20 ms is 960 frames, or 3840 bytes.
        assertEquals(20, DelayCalculator.computeDuration(data.getLength(), out));
        // Source samples 0, 100, 200 ...: every sixth output frame is a source sample, the ones
        // between lie on the line, and both channels carry the mono signal.
        assertEquals(100, data.getSignedShortAt(6 * 4));
        // Output frame 9 lies halfway between source samples 1 (100) and 2 (200), so it reads 150.
        // The offset + 2 reads the second channel.
        assertEquals(150, data.getSignedShortAt(9 * 4));
        assertEquals(150, data.getSignedShortAt(9 * 4 + 2));
    }

    @Test
    public void stereoIsMixedToMonoAndAMatchingFormatPassesUnchanged() {
        AudioCodecFormat stereo = new AudioCodecFormat(8000, 2);
        AudioCodecFormat mono = new AudioCodecFormat(8000, 1);
        Pass[] ends = chain(stereo, mono);
        // Eight bytes in stereo are two frames, (0, 100) and (200, 300), which mix down to two
        // mono samples, or 4 bytes.
        assertTrue(ends[0].receiveFrame(frame(8, stereo)));
        DataBuffer2 data = ends[1].seen.get(0).getDataBuffer();
        assertEquals(4, data.getLength());
        assertEquals(50, data.getSignedShortAt(0));   // (0 + 100) / 2
        assertEquals(250, data.getSignedShortAt(2));  // (200 + 300) / 2

        Pass[] same = chain(mono, mono);
        AudioFrame frame = frame(320, mono);
        DelayedStream original = frame.getPrimaryBuffer();
        assertTrue(same[0].receiveFrame(frame));
        // The exact buffer object the source sent reaches the sink when the input and output
        // formats are equal.
        assertSame(original, same[1].seen.get(0));
    }

    @Test
    public void aPartialSampleCannotBeResampled() {
        AudioCodecFormat in = new AudioCodecFormat(8000, 1);
        Pass source = new Pass(in);
        SoundConverter converter = new SoundConverter(new AudioCodecFormat(16000, 1));
        Pass sink = new Pass(new AudioCodecFormat(16000, 1));
        source.addInput(converter);
        converter.addInput(sink);
        // The converter's error is caught by the pipe: the frame is not handed on.
        assertFalse(converter.receiveFrame(frame(3, in)));
        assertEquals(0, sink.seen.size());
        ClockRateConverter resampler = new ClockRateConverter(8000, 16000, 1);
        assertFalse(resampler.convertInto(DataBuffer2.allocate(3), DataBuffer2.allocate(8)));
        // Going from 8000 Hz to 16000 Hz doubles two samples to four, which needs 8 output bytes:
        // a 6-byte output is refused and an 8-byte one is accepted.
        assertFalse(resampler.convertInto(DataBuffer2.allocate(4), DataBuffer2.allocate(6)));
        assertTrue(resampler.convertInto(DataBuffer2.allocate(4), DataBuffer2.allocate(8)));
    }
}
