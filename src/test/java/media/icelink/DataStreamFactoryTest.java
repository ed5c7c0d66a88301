/*
 * Builds a sending and a receiving data transport with DataStreamFactory and connects them over
 * loopback by exchanging minimal descriptions. Each side sets its own description before the
 * peer's, and the sender queues a payload as soon as the descriptions are in place. The test then
 * waits on three queues fed from the transports' callbacks: first the payload at the receiver,
 * then the first byte of the control message each side got.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;

import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import fm.icelink.sdp.SetupAttribute;
import fm.icelink.sdp.ice.CandidateAttribute;
import fm.icelink.sdp.ice.FingerprintAttribute;
import fm.icelink.sdp.ice.IceUfragAttribute;
import org.junit.Test;

public class DataStreamFactoryTest {

    private static DataBuffer2 description(String fragment, String setup, KeyValueEntry fingerprint, int port) {
        String text = new IceUfragAttribute(fragment) + "\r\n" + new SetupAttribute(setup) + "\r\n"
            + new FingerprintAttribute(fingerprint.getName(), fingerprint.getType()) + "\r\n"
            + new CandidateAttribute("1", 1, "udp", 2130706431L, "127.0.0.1", port, "host", null) + "\r\n";
        return DataBuffer2.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A dual stream opens its channel to a plain stream over loopback and sends a queued payload;
     * the DCEP open and acknowledgement reach the control callbacks.
     */
    @Test
    public void factoryBuiltTransportsExchangeAPayloadOverLoopback() throws Exception {
        // The factory finds the certificates by their fingerprints while they are held.
        IceCertificate[] certificates = {IceCertificate.generate(), IceCertificate.generate()};
        KeyValueEntry senderCertificate = certificates[0].getFingerprint(HashAlgorithm.getSha256());
        KeyValueEntry receiverCertificate = certificates[1].getFingerprint(HashAlgorithm.getSha256());
        LinkedBlockingQueue<Integer> controlAtSender = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<Integer> controlAtReceiver = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<String> payloadAtReceiver = new LinkedBlockingQueue<>();
        // The control callbacks record the first control byte as an unsigned value; 3 and 2 are
        // the channel types that DataChannelTest shows for the open message and the
        // acknowledgement.
        DataTransport sender = DataStreamFactory.createDualStream("clock", new ChannelOptions(),
            new ChannelParameter[]{new DataChannel("chat")}, DtlsVersion.Dtls10, DtlsVersion.Dtls12, senderCertificate, new int[]{0},
            control -> controlAtSender.offer(control[0] & 0xFF), payload -> { });
        Transport receiver = DataStreamFactory.createStream("clock", new ChannelOptions(), new ChannelParameter[0],
            DtlsVersion.Dtls10, receiverCertificate, new int[]{0}, control -> controlAtReceiver.offer(control[0] & 0xFF),
            payload -> payloadAtReceiver.offer(new String(payload.toArray(), StandardCharsets.UTF_8)));
        // Ends the span in which the certificate array must stay reachable, after both factory
        // calls that are given only the fingerprints.
        Reference.reachabilityFence(certificates);
        try {
            // The offer says actpass and the answer says active, so the receiver takes the active
            // DTLS role.
            DataBuffer2 offer = description("aaaa", "actpass", senderCertificate, sender.getPort());
            DataBuffer2 answer = description("bbbb", "active", receiverCertificate, receiver.getPort());
            ((Transport) sender).setLocalDescription(offer);
            receiver.setLocalDescription(answer);
            receiver.setRemoteDescription(offer);
            ((Transport) sender).setRemoteDescription(answer);
            // Queued right after the descriptions are set, so the receiver's 20-second wait below
            // has to cover the whole connection setup.
            sender.queue(DataBuffer2.wrap("hello".getBytes(StandardCharsets.UTF_8)));

            assertEquals("hello", payloadAtReceiver.poll(20, TimeUnit.SECONDS));
            // The receiver got the sender's open message and the sender got the acknowledgement;
            // these waits are shorter because the payload has already arrived.
            assertEquals(Integer.valueOf(3), controlAtReceiver.poll(1, TimeUnit.SECONDS));
            assertEquals(Integer.valueOf(2), controlAtSender.poll(10, TimeUnit.SECONDS));
        } finally {
            sender.close();
            receiver.close();
        }
    }
}
