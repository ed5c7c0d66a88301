/*
 * Feeds PCMU packets with one missing sequence number straight into RtpReceiver, then checks frame
 * delivery and NACKs. The receiver builds each AudioFrame with frameFactory and hands it to the
 * frame callback. NACKs go through the NACK callback into an inline MediaTransport that records
 * what it writes. Frames after the gap are held back until the missing packet arrives.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import fm.icelink.pcmu.PcmuFormat;
import org.junit.Test;

public class RtpReceiverTest {
    private static final long MS = TimeUnits.getTicksPerMillisecond();
    private static final long SSRC = 0x1234;

    /**
     * Packet k gets a system time of k * 20 ms, so the gap is first seen when 4 arrives at 80 ms.
     */
    private static RtpPacket packet(int sequence, long systemTime) {
        RtpHeader header = new RtpHeader();
        header.setPayloadType(0);
        header.setSequenceNumber(sequence);
        header.setTimestamp(sequence * 160L);
        header.setSsrc(SSRC);
        DataBuffer2 buffer = DataBuffer2.allocate(header.getSize() + 160);
        header.write(buffer, 0);
        RtpPacket packet = RtpPacket.parse(buffer);
        packet.setSystemTimestamp(systemTime);
        return packet;
    }

    @Test
    public void aDroppedPacketIsNackedOnceAndTheStreamResumesWhenItIsResent() {
        RtpExtensionMap<RtpCodecInfo, RtpExtensionMapTest.AudioFormats> formats =
                new RtpExtensionMap<RtpCodecInfo, RtpExtensionMapTest.AudioFormats>(new RtpExtensionMapTest.AudioFormats());
        formats.setFormatAt(0, new PcmuFormat(8000, 1));
        // The same noSrtp info is passed for both directions.
        AlgorithmInfo noSrtp = new AlgorithmInfo(-1, null, null);
        RtpReceiver<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, RtpExtensionMapTest.AudioFormats> receiver =
                new RtpReceiver<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, RtpExtensionMapTest.AudioFormats>(
                        MediaKind.Audio, SSRC, null, null, new SizeLimits(), null, new ChannelOptions(), true, null,
                        formats, new RtcpState(), noSrtp, noSrtp, new UnaryFunction<Integer, AudioFrame[]>() {
                            // Array factory the generic receiver uses to create AudioFrame arrays,
                            // which it cannot do by itself under erasure.
                            @Override
                            public AudioFrame[] invoke(Integer size) {
                                return new AudioFrame[size];
                            }
                        });
        // Wraps the payload and codec in a DelayedStream with the header set on it and builds a 20
        // ms AudioFrame; the frame callback reads each frame's sequence number.
        receiver.frameFactory = new TriFunction<RtpHeader, DataBuffer2, RtpCodecInfo, AudioFrame>() {
            @Override
            public AudioFrame apply(RtpHeader header, DataBuffer2 data, RtpCodecInfo format) {
                DelayedStream buffer = new DelayedStream(data, format);
                buffer.setChannel(header);
                return new AudioFrame(20, buffer);
            }
        };
        final List<Integer> received = new ArrayList<Integer>();
        receiver.setFrameCallback(new Callback2<AudioFrame>() {
            @Override
            public void invoke(AudioFrame frame) {
                received.add(frame.getSequenceNumber());
            }
        });
        // The receiver's NACKs leave through its media transport.
        final List<GenericNackFrame> nacks = new ArrayList<GenericNackFrame>();
        final MediaTransport<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, RtpExtensionMapTest.AudioFormats> transport =
                new MediaTransport<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, RtpExtensionMapTest.AudioFormats>(new Object()) {
                    @Override
                    public int writeBuffers(DataBuffer[] buffers) {
                        nacks.add((GenericNackFrame) buffers[0]);
                        return getSuccess();
                    }

                    @Override
                    public int writeFrame(AudioFrame frame) {
                        return getSuccess();
                    }

                    @Override
                    public boolean startTransport() {
                        return true;
                    }

                    @Override
                    public boolean stopTransport() {
                        return true;
                    }
                };
        // Started before any packet is processed, since the NACK callback below sends through this
        // transport.
        transport.start();
        receiver.setNackCallback(new UnaryFunction<DataBuffer[], Integer>() {
            @Override
            public Integer invoke(DataBuffer[] buffers) {
                return transport.sendBuffers(buffers);
            }
        });

        for (int sequence : new int[] { 1, 2, 4, 5 }) {
            // The gap is found when 4 arrives at 80 ms. When 5 arrives at 100 ms only 20 ms have
            // passed, which is under the 100 passed here, so just one NACK is sent.
            receiver.processInboundPacket(packet(sequence, sequence * 20 * MS), 100);
        }
        assertEquals(Arrays.asList(1, 2), received);
        assertEquals(1, nacks.size()); // asked again only after 100 ms
        assertEquals(3, nacks.get(0).getNacks()[0].toBuffer().readShort(0));
        // The NACK names the stream's SSRC as its media source.
        assertEquals(SSRC, nacks.get(0).getMediaSourceId());

        // The resent 3 at 120 ms fills the gap, and 3, 4 and 5 are all delivered within this one
        // call.
        receiver.processInboundPacket(packet(3, 120 * MS), 100);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), received);
    }
}
