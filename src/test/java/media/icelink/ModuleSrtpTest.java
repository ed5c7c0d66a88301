/*
 * Checks the receive path of a keyed audio transport: packets that an SrtpTransform protected with
 * the remote keys go into the transport's listener and come out as frames holding the plain
 * payload. No wires are set, since nothing is sent.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import fm.icelink.pcmu.PcmuFormat;
import org.junit.Test;

public class ModuleSrtpTest {
    private static DataBuffer2 bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (seed + i * 7);
        }
        return DataBuffer2.wrap(data);
    }

    @Test
    public void aPacketTheRemoteSideProtectedComesOutOfAKeyedAudioTransportAsItsPlainPayload() throws Exception {
        int profile = SrtpProfiles.getAes128CmSha180Id();
        DataBuffer2 localKey = bytes(16, 1), localSalt = bytes(14, 2), remoteKey = bytes(16, 3), remoteSalt = bytes(14, 4);
        // The remote side encrypts with its keys, which are this side's remote keys.
        SrtpTransform remoteSender = new SrtpTransform(SrtpProfiles.toProfileName(profile), remoteKey, remoteSalt, localKey, localSalt);

        Object lock = new Object();
        // Both wire arguments are null because the test only feeds packets in.
        ModuleDescriptor transport = new ModuleDescriptor(lock, new SizeLimits(), null, new ChannelOptions(), true, null, null, 1);
        RtpExtensionMap<RtpCodecInfo, AudioFormatCollection> formats =
                new RtpExtensionMap<RtpCodecInfo, AudioFormatCollection>(new AudioFormatCollection());
        formats.setFormatAt(0, new PcmuFormat(8000, 1));
        transport.setFormatNegotiator(formats);
        // The first key set is the local one and the second the remote one, which this transport
        // decrypts incoming packets with.
        transport.setSrtpKeys(new AlgorithmInfo(profile, localKey, localSalt), new AlgorithmInfo(profile, remoteKey, remoteSalt));
        RtpListener listener = new RtpListener(lock, transport);
        final List<byte[]> received = new ArrayList<byte[]>();
        transport.addFrameListener(new Callback2<AudioFrame>() {
            @Override
            public void invoke(AudioFrame frame) {
                synchronized (received) {
                    received.add(frame.getLastBuffer().getDataBuffer().toArray());
                }
            }
        });
        assertTrue(transport.start());

        byte[] payload = bytes(160, 9).toArray();
        for (int sequence = 1; sequence <= 2; sequence++) {
            RtpHeader header = new RtpHeader();
            header.setPayloadType(0);
            header.setSequenceNumber(sequence);
            header.setTimestamp(sequence * 160L);
            header.setSsrc(0x1234);
            DataBuffer2 packet = remoteSender.encryptRtp(header, DataBuffer2.wrap(payload.clone()));
            // The bytes after the header differ from the plain payload, so the packet really is
            // encrypted.
            assertFalse(Arrays.equals(payload, packet.slice(header.getSize(), 160).toArray()));
            ConnectionState4 state = new ConnectionState4();
            state.setBuffer(packet);
            state.setHeader(header);
            // Start times are 20 ms apart, one 160-sample packet at 8 kHz.
            state.setStartTime(sequence * 20 * TimeUnits.getTicksPerMillisecond());
            listener.receiveRtp(state);
        }
        // Waits up to about 2 s for at least one frame.
        for (int i = 0; i < 200 && received.size() < 1; i++) {
            Thread.sleep(10);
        }
        assertFalse(received.isEmpty());
        // The first frame's data must equal the plain payload.
        assertArrayEquals(payload, received.get(0));
        assertTrue(transport.stop());
    }
}
