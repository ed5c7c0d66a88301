/*
 * Drives RtpListener end to end. PCMU packets handed to receiveRtp come out of a started
 * ModuleDescriptor as audio frames, and a missing sequence number makes it send a generic NACK
 * through the ReadyHandler. Frames after the gap are held back until the gap is filled. The test
 * polls the result lists with await instead of expecting results at once. State listeners must see
 * Started and then Stopped.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import fm.icelink.pcmu.PcmuFormat;
import org.junit.Test;

public class RtpListenerTest {
    /**
     * Ticks per millisecond, used to give packet k a start time of k * 20 ms.
     */
    private static final long MS = TimeUnits.getTicksPerMillisecond();
    private static final long SSRC = 0x4321;

    /**
     * Each packet advances the RTP timestamp by 160 samples, which is 20 ms at PCMU's 8000 Hz
     * clock, and leaves 160 payload bytes after the header.
     */
    private static ConnectionState4 packet(int sequence) {
        RtpHeader header = new RtpHeader();
        header.setPayloadType(0);
        header.setSequenceNumber(sequence);
        header.setTimestamp(sequence * 160L);
        header.setSsrc(SSRC);
        DataBuffer2 buffer = DataBuffer2.allocate(header.getSize() + 160);
        header.write(buffer, 0);
        ConnectionState4 packet = new ConnectionState4();
        packet.setBuffer(buffer);
        packet.setHeader(header);
        packet.setStartTime(sequence * 20 * MS);
        return packet;
    }

    /**
     * Polls every 10 ms for at most 200 rounds, about two seconds, and returns quietly on timeout;
     * the assertions that follow report any failure.
     */
    private static void await(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void packetsHandedToTheListenerComeOutOfTheAudioTransportAsFramesAndAGapIsNacked() throws Exception {
        final List<DataBuffer2> sent = new ArrayList<DataBuffer2>();
        // Always ready, and it records every buffer the transport sends, which is where the NACK
        // shows up.
        ReadyHandler rtpTransport = new ReadyHandler() {
            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void handle(DataBuffer2 data) {
                sent.add(data);
            }
        };
        // The transport and the listener share this one lock object.
        Object lock = new Object();
        ModuleDescriptor transport = new ModuleDescriptor(lock, new SizeLimits(), null, new ChannelOptions(), true,
                rtpTransport, null, 1);
        RtpExtensionMap<RtpCodecInfo, AudioFormatCollection> formats =
                new RtpExtensionMap<RtpCodecInfo, AudioFormatCollection>(new AudioFormatCollection());
        // Payload type 0 maps to PCMU, matching the type set on every test packet.
        formats.setFormatAt(0, new PcmuFormat(8000, 1));
        transport.setFormatNegotiator(formats);
        RtpListener listener = new RtpListener(lock, transport);
        final List<ServiceState> states = new ArrayList<ServiceState>();
        listener.addStateListener(new Callback2<RtpListener>() {
            @Override
            public void invoke(RtpListener l) {
                states.add(l.getState());
            }
        });
        final List<Integer> received = new ArrayList<Integer>();
        transport.addFrameListener(new Callback2<AudioFrame>() {
            @Override
            public void invoke(AudioFrame frame) {
                // The callback adds under the list's lock, since the test reads the same list
                // while polling.
                synchronized (received) {
                    received.add(frame.getSequenceNumber());
                }
            }
        });
        assertTrue(transport.start());

        // Sequence 3 is left out, so 4 and 5 wait behind the gap and only 1 and 2 come through.
        for (int sequence : new int[] { 1, 2, 4, 5 }) {
            listener.receiveRtp(packet(sequence));
        }
        await(sent, 1);
        await(received, 2);
        assertEquals(Arrays.asList(1, 2), received);
        GenericNackFrame nack = (GenericNackFrame) DataBuffer.fromBuffer(sent.get(0))[0];
        // The first NACK item carries the missing sequence number, 3.
        assertEquals(3, nack.getNacks()[0].toBuffer().readShort(0));

        // Delivering the missing packet releases 3 and then the held 4 and 5, in order.
        listener.receiveRtp(packet(3));
        await(received, 5);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), received);

        assertTrue(transport.stop());
        assertEquals(Arrays.asList(ServiceState.Started, ServiceState.Stopped), states);
        // After stop, the listener reports no modules.
        assertEquals(null, listener.getModules());
    }
}
