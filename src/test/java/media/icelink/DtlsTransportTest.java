/*
 * Runs two peers in one process over loopback UDP: each gathers a host candidate, checks
 * connectivity with ICE, then runs DTLS on the connected ICE transport. Peer bundles one side's
 * gatherer, ICE and DTLS transports under a shared lock, and connect starts the answerer before
 * the offerer and then waits for the answerer's DTLS to finish. The tests check the negotiated ICE
 * and DTLS roles, the SRTP profile and matching keys, and data both ways over DTLS. They also run
 * an SCTP association with data channels on top, and check for a failed handshake when the
 * expected fingerprint belongs to another certificate.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DtlsTransportTest {

    private static final TlsCipherSuite[] SUITES = {TlsCipherSuite.EcdheEcdsaAes128GcmSha256, TlsCipherSuite.EcdheEcdsaAes128Sha};

    /**
     * Per-peer state; the latch and the queue are filled from transport callbacks and read by the
     * test thread with timeouts.
     */
    private static final class Peer {
        /**
         * One monitor passed to the gatherer and both transports, and later to the SCTP and data
         * channel objects of the same side.
         */
        final Object lock = new Object();
        final IceTransport ice = new IceTransport(lock, "connection");
        final IceCertificate certificate = IceCertificate.generate();
        final DtlsTransport dtls;
        final IceGatherer gatherer;
        final CountDownLatch done = new CountDownLatch(1);
        final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

        /**
         * ICE tie-breaker; both peers start as controlling, so these values settle which one
         * yields.
         */
        final long tieBreaker;

        Peer(ConnectionRole role, String usernameFragment, long tieBreaker) {
            this.tieBreaker = tieBreaker;
            gatherer = new IceGatherer(lock, new IceParameters(usernameFragment, "password-" + usernameFragment),
                new InetAddress[]{InetAddress.getLoopbackAddress()});
            // Started in the constructor so that the candidate list is ready when the other peer's
            // startWith reads it.
            gatherer.start();
            // ConnectionRole.Auto leaves the DTLS client and server roles to be resolved against
            // the remote parameters.
            dtls = new DtlsTransport(lock, "connection", ice, new IceCertificate[]{certificate}, SUITES,
                DtlsVersion.Dtls10, DtlsVersion.Dtls12, DtlsVersion.Dtls12, role);
            dtls.addOnStateChange(new IdentifiedCallback<DtlsTransport>() {
                @Override
                public void invoke(DtlsTransport transport) {
                    // Counts down on either outcome, so an await that returns true only says the
                    // handshake ended; callers then check which state was reached.
                    if (transport.getState() == p4.Connected || transport.getState() == p4.Failed) {
                        done.countDown();
                    }
                }

                @Override
                public String getId() {
                    return "test.dtlsState";
                }
            });
            // Decodes with the platform charset, the same one that String.getBytes() uses for the
            // strings sent in the tests.
            dtls.addOnReceive(data -> received.offer(new String(data.toArray())));
        }

        /**
         * The remote DTLS parameters are set before ICE starts, because DTLS is started from the
         * ICE callback as soon as the transport connects.
         */
        void startWith(Peer remote, RoleResolver remoteParameters) {
            dtls.setRemoteParameters(remoteParameters);
            ice.addOnStateChange(new IdentifiedCallback<IceTransport>() {
                @Override
                public void invoke(IceTransport transport) {
                    if (transport.getState() == IceState.Connected) {
                        // DTLS starts only when ICE reports Connected; if ICE never connects, DTLS
                        // never starts and the latch times out.
                        dtls.start();
                    }
                }

                @Override
                public String getId() {
                    return "test.iceState";
                }
            });
            // Both sides pass Controlling, so the role conflict has to be resolved during the
            // checks.
            ice.start(gatherer, remote.gatherer.getLocalParameters(), IceRole.Controlling, tieBreaker);
            // Each gatherer has a single loopback host candidate, so index 0 is the only one.
            ice.addRemoteCandidate(remote.gatherer.getCandidates()[0]);
        }
    }

    /**
     * offererSeenByAnswerer is what the answerer's DTLS expects from the offerer, normally the
     * offerer's own local parameters; a different value lets a test forge the expected
     * fingerprint, while the offerer always gets the answerer's real parameters.
     */
    private static void connect(Peer offerer, Peer answerer, RoleResolver offererSeenByAnswerer) throws Exception {
        answerer.startWith(offerer, offererSeenByAnswerer);
        offerer.startWith(answerer, answerer.dtls.getLocalParameters());
        // The answerer is the client: it checks the offerer's certificate first.
        assertTrue(answerer.done.await(20, TimeUnit.SECONDS));
    }

    /**
     * Host candidates gathered on the loopback address, checked over ICE (both sides claiming the
     * controlling role), then DTLS on top.
     */
    @Test
    public void peersHandshakeOverLoopbackUdpAgreeOnSrtpKeysAndExchangeData() throws Exception {
        Peer offerer = new Peer(ConnectionRole.Auto, "aaaa", 7);
        Peer answerer = new Peer(ConnectionRole.Auto, "bbbb", -2);
        try {
            connect(offerer, answerer, offerer.dtls.getLocalParameters());
            // connect awaited only the answerer's latch; this waits for the offerer's side too.
            assertTrue(offerer.done.await(20, TimeUnit.SECONDS));
            // Both started controlling; the larger tie-breaker (unsigned) keeps the role.
            assertEquals(IceRole.Controlled, offerer.ice.getIceRole());
            assertEquals(IceRole.Controlling, answerer.ice.getIceRole());
            assertEquals(ConnectionRole.Client, answerer.dtls.getLocalParameters().getCurrentRole());
            assertEquals(ConnectionRole.Server, offerer.dtls.getLocalParameters().getCurrentRole());
            assertEquals(p4.Connected, offerer.dtls.getState());
            assertEquals(p4.Connected, answerer.dtls.getState());
            assertEquals(SrtpProfiles.getAes128CmSha180Id(), offerer.dtls.getSrtpProfileId());
            assertEquals(SrtpProfiles.getAes128CmSha180Id(), answerer.dtls.getSrtpProfileId());
            // Each side's local key and salt must equal the peer's remote ones; the key is checked
            // in one direction and the salt in the other.
            assertArrayEquals(offerer.dtls.getLocalKey().toArray(), answerer.dtls.getRemoteKey().toArray());
            assertArrayEquals(offerer.dtls.getRemoteSalt().toArray(), answerer.dtls.getLocalSalt().toArray());

            // send takes an array, an offset and a length; four bytes is the whole ASCII word.
            offerer.dtls.send("ping".getBytes(), 0, 4);
            answerer.dtls.send("pong".getBytes(), 0, 4);
            assertEquals("ping", answerer.received.poll(10, TimeUnit.SECONDS));
            assertEquals("pong", offerer.received.poll(10, TimeUnit.SECONDS));
        } finally {
            // Each DTLS transport is stopped before the ICE transport it runs on.
            offerer.dtls.stop();
            answerer.dtls.stop();
            offerer.ice.stop();
            answerer.ice.stop();
        }
    }

    /**
     * The data stream's SCTP association over the connected DTLS transports: data channels open
     * each way and carry a message, and messages that need several DATA chunks go each way.
     */
    @Test
    public void sctpAssociationOverDtlsCarriesMessagesEachWay() throws Exception {
        Peer offerer = new Peer(ConnectionRole.Auto, "aaaa", 7);
        Peer answerer = new Peer(ConnectionRole.Auto, "bbbb", -2);
        try {
            connect(offerer, answerer, offerer.dtls.getLocalParameters());
            assertTrue(offerer.done.await(20, TimeUnit.SECONDS));
            // Each SCTP association runs over a BundleTransport that wraps that side's ICE and
            // DTLS transports, and it shares the peer's lock.
            SctpTransport offererSctp = new SctpTransport(offerer.lock, null, new BundleTransport(offerer.ice, offerer.dtls), null, 16, 16, 5000L);
            SctpTransport answererSctp = new SctpTransport(answerer.lock, null, new BundleTransport(answerer.ice, answerer.dtls), null, 16, 16, 5000L);
            LinkedBlockingQueue<String> atOfferer = new LinkedBlockingQueue<>();
            LinkedBlockingQueue<String> atAnswerer = new LinkedBlockingQueue<>();
            // The handlers record stream number, protocol and payload text, so the waits below can
            // tell messages on different streams apart.
            offererSctp.addOnMessage((stream, protocol, data) -> atOfferer.offer(stream + "/" + protocol + "/" + new String(data)));
            answererSctp.addOnMessage((stream, protocol, data) -> atAnswerer.offer(stream + "/" + protocol + "/" + new String(data)));
            offererSctp.start();
            answererSctp.start();
            // Polls up to 200 times at 25 ms, about 5 seconds, for both associations to connect;
            // the asserts after the loop report a timeout.
            for (int i = 0; i < 200 && (offererSctp.getState() != ConnectionState3.Connected || answererSctp.getState() != ConnectionState3.Connected); i++) {
                Thread.sleep(25);
            }
            assertEquals(ConnectionState3.Connected, offererSctp.getState());
            assertEquals(ConnectionState3.Connected, answererSctp.getState());

            // Each side opens its channel over DCEP; the peer's arrives through the stream's handler,
            // and a data channel's messages go each way over it.
            LinkedBlockingQueue<DataChannel> remoteAtAnswerer = new LinkedBlockingQueue<>();
            LinkedBlockingQueue<String> chatAtAnswerer = new LinkedBlockingQueue<>();
            LinkedBlockingQueue<String> chatAtOfferer = new LinkedBlockingQueue<>();
            DataChannel chat = new DataChannel("chat");
            chat.setLock(offerer.lock);
            // Text messages come through getTextMessage and binary ones through getBinaryMessage;
            // both are turned into strings for the queue.
            chat.setMessageHandler(message -> chatAtOfferer.offer(message.getTextMessage() != null ? message.getTextMessage()
                : new String(message.getBinaryMessage().toArray())));
            InnerDataChannel answererChannel = new InnerDataChannel("files", false, "bin", answerer.lock);
            // The offerer passes null where the answerer passes a handler for channels the peer
            // opens, so only the answerer is told of remote channels.
            ReliableDataTransport offererData = new ReliableDataTransport(offerer.lock, offererSctp, new InnerDataChannel[]{chat.getInnerChannel()}, null);
            ReliableDataTransport answererData = new ReliableDataTransport(answerer.lock, answererSctp, new InnerDataChannel[]{answererChannel},
                inner -> {
                    DataChannel channel = new DataChannel(inner, answerer.lock);
                    channel.setMessageHandler(message -> chatAtAnswerer.offer(message.getTextMessage()));
                    remoteAtAnswerer.offer(channel);
                });
            offererData.start(true, true);
            answererData.start(false, false);
            DataChannel remoteChat = remoteAtAnswerer.poll(10, TimeUnit.SECONDS);
            assertEquals("chat", remoteChat.getLabel());
            assertEquals(InnerDataChannelState.Open, remoteChat.getInnerChannel().getState());
            // The channel being Open at the answerer does not mean the offerer's own channel is
            // already Connected, so this polls for that state for up to about 5 seconds.
            for (int i = 0; i < 200 && chat.getState() != ConnectionState.Connected; i++) {
                Thread.sleep(25);
            }
            assertEquals(ConnectionState.Connected, chat.getState());
            chat.sendDataString("hi");
            // An empty string is still delivered as its own message, and in send order after "hi".
            chat.sendDataString("");
            assertEquals("hi", chatAtAnswerer.poll(10, TimeUnit.SECONDS));
            assertEquals("", chatAtAnswerer.poll(10, TimeUnit.SECONDS));
            // Sent as bytes from the answerer's side, so the offerer's handler takes the binary
            // branch.
            remoteChat.sendDataBytes(DataBuffer2.wrap("back".getBytes()));
            assertEquals("back", chatAtOfferer.poll(10, TimeUnit.SECONDS));

            // Numbers 0 to 499, each followed by a comma: 10 two-byte, 90 three-byte and 400
            // four-byte entries, 1890 bytes in all.
            StringBuilder longText = new StringBuilder();
            for (int i = 0; i < 500; i++) {
                longText.append(i).append(',');
            }
            // Raw SCTP sends on streams 4 and 5 with protocol 53, beside the data channels; both
            // calls pass the same final flag.
            answererSctp.send(4, 53, "hello".getBytes(), true);
            offererSctp.send(5, 53, longText.toString().getBytes(), true);
            String atOffererLast = atOfferer.poll(10, TimeUnit.SECONDS);
            // Skips any earlier message on another stream; a null after 10 seconds ends the loop
            // and fails the assert.
            while (atOffererLast != null && !atOffererLast.startsWith("4/")) {
                atOffererLast = atOfferer.poll(10, TimeUnit.SECONDS);
            }
            assertEquals("4/53/hello", atOffererLast);
            String atAnswererLast = atAnswerer.poll(10, TimeUnit.SECONDS);
            while (atAnswererLast != null && !atAnswererLast.startsWith("5/")) {
                atAnswererLast = atAnswerer.poll(10, TimeUnit.SECONDS);
            }
            assertEquals("5/53/" + longText, atAnswererLast);
            // SCTP is stopped inside the try, before the finally block stops the DTLS and ICE
            // transports beneath it.
            offererSctp.stop();
            answererSctp.stop();
        } finally {
            offerer.dtls.stop();
            answerer.dtls.stop();
            offerer.ice.stop();
            answerer.ice.stop();
        }
    }

    @Test
    public void certificateNotMatchingTheRemoteFingerprintFailsTheHandshake() throws Exception {
        Peer offerer = new Peer(ConnectionRole.Auto, "aaaa", 7);
        Peer answerer = new Peer(ConnectionRole.Auto, "bbbb", -2);
        IceCertificate other = IceCertificate.generate();
        // The answerer is told to expect the fingerprint of a third certificate, so the offerer's
        // real certificate cannot match it.
        RoleResolver forged = new RoleResolver(ConnectionRole.Auto,
            new KeyValueEntry[]{other.getFingerprint(HashAlgorithm.getSha256())});
        try {
            // connect still returns, because the answerer's latch also counts down on Failed.
            connect(offerer, answerer, forged);
            assertEquals(p4.Failed, answerer.dtls.getState());
            assertTrue(answerer.dtls.getFailure().getDescription().contains("does not match the fingerprint"));
        } finally {
            offerer.dtls.stop();
            answerer.dtls.stop();
            offerer.ice.stop();
            answerer.ice.stop();
        }
    }
}
