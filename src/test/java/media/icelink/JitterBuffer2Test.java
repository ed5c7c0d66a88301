package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import fm.icelink.pcmu.PcmuFormat;
import org.junit.Test;

public class JitterBuffer2Test {
    private static final long MS = TimeUnits.getTicksPerMillisecond();
    private final List<Long> released = new ArrayList<Long>();

    // JitterBuffer2 orders frames by getDuration() (the packet's sequence number); end times are
    // 8 kHz RTP timestamps, 20 ms (160) a packet.
    private static AudioFrame packet(long sequence) {
        AudioFrame frame = new AudioFrame(20, new DelayedStream(DataBuffer2.allocate(160), new PcmuFormat(8000, 1)));
        frame.setDuration(sequence);
        frame.setEndTime(sequence * 160);
        return frame;
    }

    private JitterBuffer2<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo> buffer(boolean nack) {
        JitterBuffer2<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo> buffer =
                new JitterBuffer2<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>(8000, new Callback2<AudioFrame>() {
                    @Override
                    public void invoke(AudioFrame frame) {
                        released.add(frame.getDuration());
                    }
                });
        buffer.setBaseDelay(100);
        buffer.setAdaptive(nack);
        return buffer;
    }

    @Test
    public void outOfOrderPacketsLeaveInOrderAndTheGapAsksForANack() {
        JitterBuffer2<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo> buffer = buffer(true);
        buffer.setAdaptiveDelay(10);

        assertNull(buffer.push(packet(1), 0));
        assertNull(buffer.push(packet(3), 1 * MS)); // 2 missing, not yet for the adaptive delay
        assertArrayEquals(new long[] { 2 }, buffer.push(packet(4), 12 * MS));
        assertNull(buffer.push(packet(5), 13 * MS)); // asked once; not again within the delay
        assertEquals(Arrays.asList(1L), released);

        assertNull(buffer.push(packet(2), 20 * MS)); // the retransmission fills the gap
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), released);
    }

    @Test
    public void aLostPacketIsSkippedAfterTheDelayAndLateOrDuplicatePacketsAreDropped() {
        JitterBuffer2<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo> buffer = buffer(false);

        buffer.push(packet(1), 0);
        assertNull(buffer.push(packet(3), 0)); // without NACK no request is made
        buffer.push(packet(3), 0);
        assertEquals(Arrays.asList(1L), released);

        // Packet 9 ends 160 ms after packet 1: more than the 100 ms delay, so 3 goes without 2.
        buffer.push(packet(9), 0);
        assertEquals(Arrays.asList(1L, 3L, 9L), released);

        buffer.push(packet(2), 0); // behind the last released packet: dropped
        buffer.push(packet(10), 0);
        assertEquals(Arrays.asList(1L, 3L, 9L, 10L), released);
    }
}
