/*
 * Connects two SRTP-keyed PCMU transports through in-memory wires and checks that an RTP packet
 * dropped on the way is asked for again over SRTCP and resent. Each Wire passes what one side
 * sends to the other side's listener: it routes RTCP and RTP by packet type and drops one chosen
 * sequence number once. The receiver's frames are collected and compared with what was sent, in
 * order.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import fm.icelink.pcmu.PcmuFormat;
import org.junit.Test;

public class ModuleNackTest {
    private static DataBuffer2 bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (seed + i * 7);
        }
        return DataBuffer2.wrap(data);
    }

    /** Hands what one transport sends to the other side's listener, losing one RTP packet on the way. */
    private static class Wire extends ReadyHandler {
        /**
         * Set after both transports exist, since each wire needs the other side's listener.
         */
        RtpListener peer;
        /**
         * Sequence number to drop once; -1 drops nothing.
         */
        int lose = -1;

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void handle(DataBuffer2 packet) {
            // Byte 1 is the RTP payload type with its marker bit, or the RTCP packet type; RTCP
            // types fall in 192 to 223 here, which is how the two are told apart.
            int type = packet.readUnsignedByte(1);
            if (type >= 192 && type <= 223) {
                TimedBatch batch = new TimedBatch();
                batch.setItems(new DataBuffer[0]);
                batch.setPacket(packet);
                peer.receiveRtcp(batch);
                return;
            }
            RtpHeader header = RtpHeader.parse(packet);
            // lose goes back to -1 after the first match, so the resent copy of the same sequence
            // number gets through.
            if (header.getSequenceNumber() == lose) {
                lose = -1;
                return;
            }
            ConnectionState4 state = new ConnectionState4();
            state.setBuffer(packet);
            state.setHeader(header);
            state.setStartTime(Stopwatch.now());
            state.setEndTime(Stopwatch.now());
            peer.receiveRtp(state);
        }
    }

    /**
     * Builds a transport with PCMU at format index 0 and the given SRTP keys; the new RtpListener
     * is not kept here, and the test reaches it through getListener.
     */
    private static ModuleDescriptor transport(Object lock, Wire wire, long ssrc, AlgorithmInfo encryption, AlgorithmInfo decryption) {
        ModuleDescriptor transport = new ModuleDescriptor(lock, new SizeLimits(), null, new ChannelOptions(), true, wire, wire, ssrc);
        RtpExtensionMap<RtpCodecInfo, AudioFormatCollection> formats =
                new RtpExtensionMap<RtpCodecInfo, AudioFormatCollection>(new AudioFormatCollection());
        formats.setFormatAt(0, new PcmuFormat(8000, 1));
        transport.setFormatNegotiator(formats);
        transport.setSrtpKeys(encryption, decryption);
        new RtpListener(lock, transport);
        return transport;
    }

    @Test
    public void anRtpPacketLostOnTheWayIsNackedOverSrtcpAndSentAgain() throws Exception {
        int profile = SrtpProfiles.getAes128CmSha180Id();
        AlgorithmInfo keysA = new AlgorithmInfo(profile, bytes(16, 1), bytes(14, 2));
        AlgorithmInfo keysB = new AlgorithmInfo(profile, bytes(16, 3), bytes(14, 4));
        Object lock = new Object();
        Wire toB = new Wire();
        Wire toA = new Wire();
        // Keys are crossed, so what the sender encrypts with A's keys the receiver decrypts with
        // A's keys, and the same holds for B's.
        ModuleDescriptor sender = transport(lock, toB, 0x1111, keysA, keysB);
        ModuleDescriptor receiver = transport(lock, toA, 0x2222, keysB, keysA);
        toB.peer = receiver.getListener();
        toA.peer = sender.getListener();
        final List<byte[]> received = new ArrayList<byte[]>();
        receiver.addFrameListener(new Callback2<AudioFrame>() {
            @Override
            public void invoke(AudioFrame frame) {
                synchronized (received) {
                    received.add(frame.getLastBuffer().getDataBuffer().toArray());
                }
            }
        });
        assertTrue(sender.start());
        assertTrue(receiver.start());

        // The third RTP packet from sender to receiver is dropped once.
        toB.lose = 3;
        PcmuFormat format = new PcmuFormat(8000, 1);
        format.setPacketized(true);
        for (int sequence = 1; sequence <= 8; sequence++) {
            if (sequence == 7) {
                // The receiver hands on what it held back once the resent packet and the next arrive.
                Thread.sleep(300);
            }
            // The transport numbers the packets from 1 and stamps them with the frame's timestamp.
            DelayedStream buffer = new DelayedStream(bytes(160, sequence), format);
            buffer.setChannels(new RtpHeader[1]);
            AudioFrame frame = new AudioFrame(20, buffer);
            frame.setEndTime(sequence * 160L);
            assertEquals(MediaTransport.getSuccess(), sender.sendFrame(frame));
        }
        // Waits up to about 3 s, 300 times 10 ms, for all eight frames.
        for (int i = 0; i < 300 && received.size() < 8; i++) {
            Thread.sleep(10);
        }
        synchronized (received) {
            assertEquals(8, received.size());
            for (int sequence = 1; sequence <= 8; sequence++) {
                // Each payload matches its seed in sequence order, so packet 3 comes through
                // resent and in its place.
                assertArrayEquals(bytes(160, sequence).toArray(), received.get(sequence - 1));
            }
        }
        sender.stop();
        receiver.stop();
    }
}
