/*
 * Checks that JitterBuffer holds frames for its delay and then releases them in buffer-timestamp
 * order, whatever order they were offered in. The test drives time through a clock it supplies, so
 * it decides when the delay has run out. It also checks that the constructor refuses a null frame
 * callback.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import fm.icelink.pcmu.PcmuFormat;
import org.junit.Test;

public class JitterBufferTest {
    private long nowMs;

    /**
     * The buffer timestamp sets the order frames leave in, and the end time is what offer compares
     * against frames already released.
     */
    private static AudioFrame frame(long timestamp, long endTime) {
        DelayedStream buffer = new DelayedStream(DataBuffer2.allocate(160), new PcmuFormat(8000, 1));
        buffer.setTimestamp(timestamp);
        AudioFrame frame = new AudioFrame(20, buffer);
        frame.setEndTime(endTime);
        return frame;
    }

    @Test
    public void framesLeaveInTimestampOrderAfterTheDelay() {
        final List<Long> released = new ArrayList<Long>();
        JitterBuffer<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo> buffer =
                new JitterBuffer<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>(1000, new Handler2<AudioFrame>() {
                    @Override
                    public void invoke(AudioFrame frame) {
                        released.add(frame.getLastBuffer().getTimestamp());
                    }
                });
        // The clock reads the test's nowMs and turns it into ticks, so setting nowMs moves the
        // buffer's time with no real waiting.
        buffer.setClock(new Supplier<Long>() {
            @Override
            public Long invoke() {
                return nowMs * TimeUnits.getTicksPerMillisecond();
            }
        });

        // Timestamps 0, 2, 1 arrive out of order, and all three are accepted.
        assertTrue(buffer.offer(frame(0, 0)));
        assertTrue(buffer.offer(frame(2, 40)));
        assertTrue(buffer.offer(frame(1, 20)));
        assertTrue(released.isEmpty()); // held for the 100 ms delay

        // At 150 ms the 100 ms delay has passed for the held frames, so the next offer releases
        // them in order 0, 1, 2.
        nowMs = 150;
        assertTrue(buffer.offer(frame(3, 60)));
        assertEquals(java.util.Arrays.asList(0L, 1L, 2L), released);

        // Ends before the last frame released: refused.
        assertFalse(buffer.offer(frame(4, 30)));
        // Accepted, but its timestamp is behind the last released one: dropped on release.
        nowMs = 300;
        // End time 45 is past 40, the end of the last frame released, so offer accepts it; its
        // timestamp 1 is behind 2, so only timestamp 3 follows.
        assertTrue(buffer.offer(frame(1, 45)));
        assertEquals(java.util.Arrays.asList(0L, 1L, 2L, 3L), released);
    }

    @Test
    public void aCallbackIsRequired() {
        try {
            new JitterBuffer<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>(1000, null);
            fail();
        } catch (RuntimeException expected) {
            // The message is read from the cause, so the constructor's check comes out wrapped in
            // another RuntimeException.
            assertEquals("Frame callback cannot be null.", expected.getCause().getMessage());
        }
    }
}
