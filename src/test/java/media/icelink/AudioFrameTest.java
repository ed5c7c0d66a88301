/*
 * Checks an audio frame holding one PCM buffer and one PCMU buffer. Its duration is derived from
 * the PCM buffer, buffers are found by format name or by format, and lengths are summed over both.
 * A clone gets new buffer objects that share the same data. The second test checks the constructor
 * errors for null data or a null format.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import fm.icelink.pcm.PcmFormat;
import fm.icelink.pcmu.PcmuFormat;
import org.junit.Test;

public class AudioFrameTest {

    @Test
    public void durationComesFromThePcmBufferAndBuffersAreFoundByFormat() {
        // 20 ms of 16-bit mono PCM at 8 kHz is 320 bytes.
        DelayedStream pcm = new DelayedStream(DataBuffer2.allocate(320), new PcmFormat(8000, 1));
        // The first argument is -1 here, yet the asserted 20 ms matches 320 bytes / 2 bytes per
        // sample / 8000 samples per second.
        AudioFrame frame = new AudioFrame(-1, pcm);
        DelayedStream pcmu = new DelayedStream(DataBuffer2.allocate(160), new PcmuFormat(8000, 1));
        frame.addBuffer(pcmu);

        assertEquals(20, frame.getDurationMs());
        assertSame(pcmu, frame.findBufferByName("pcmu"));
        assertSame(pcm, frame.findBufferByFormat(new PcmFormat(8000, 1)));
        assertNull(frame.findBufferByName("G722"));
        // 320 PCM bytes plus 160 PCMU bytes gives 480 across both buffers.
        assertEquals(480, frame.getTotalLength());

        AudioFrame clone = frame.clone();
        assertEquals(2, clone.getBufferArray().length);
        assertNotSame(pcmu, clone.getLastBuffer());
        // The clone's buffer object is new but wraps the same data buffer.
        assertSame(pcmu.getDataBuffer(), clone.getLastBuffer().getDataBuffer());
    }

    @Test
    public void buffersNeedDataAndFormat() {
        try {
            new DelayedStream((DataBuffer2) null, new PcmFormat(8000, 1));
            fail();
        } catch (RuntimeException expected) {
            // The message sits on the cause, so the thrown exception wraps the one with the
            // message.
            assertEquals("Data buffer cannot be null.", expected.getCause().getMessage());
        }
        try {
            new DelayedStream(DataBuffer2.allocate(2), null);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Format cannot be null.", expected.getCause().getMessage());
        }
    }
}
