package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

import fm.icelink.stun.ResponseMessage;
import fm.icelink.stun.StunMessage;
import fm.icelink.stun.XorMappedAddress;

public class IceOptionsTest {

    private static GatherOptions loopback(CandidateFilter filter) {
        // IPv4 only and no ICE servers, so the host candidate is all there is to gather.
        GatherOptions options = new GatherOptions(null, filter, new IceOptions(), new AddressType[]{AddressType.IPv4}, 2000, 1000, 5, 5);
        options.setLocalAddresses(new String[]{"127.0.0.1"});
        return options;
    }

    private static IceGatherer gather(GatherOptions options, String usernameFragment) {
        // Each gatherer gets its own lock and ICE parameters whose password is built from the
        // fragment.
        IceGatherer gatherer = new IceGatherer(new Object(), null, options, new IceParameters(usernameFragment, "password-" + usernameFragment));
        gatherer.start();
        return gatherer;
    }

    @Test
    public void gathererTakesTheOptionsAddressesAndReportsHostCandidatesOnlyWhereTheFilterLetsAllThrough() throws Exception {
        IceGatherer gatherer = gather(loopback(CandidateFilter.All), "aaaa");
        // For these options, state and candidates are already final when start returns.
        assertEquals(IceConnectionState.Complete, gatherer.getState());
        assertEquals(1, gatherer.getCandidates().length);
        assertEquals("127.0.0.1", gatherer.getCandidates()[0].getIpAddress());
        gatherer.stop();

        IceGatherer noHost = gather(loopback(CandidateFilter.NoHost), "bbbb");
        // With NoHost the gatherer still completes and keeps its socket open, but reports no
        // candidate.
        assertEquals(IceConnectionState.Complete, noHost.getState());
        assertEquals(0, noHost.getCandidates().length);
        assertNotNull(noHost.getSocket());
        noHost.stop();

        // On all interfaces the loopback addresses come last (the transport checks from the
        // first), and addresses go out without an interface scope.
        IceGatherer all = gather(new GatherOptions(null, CandidateFilter.All, new IceOptions(), null, 2000, 1000, 5, 5), "dddd");
        boolean loopbackSeen = false;
        for (Candidate candidate : all.getCandidates()) {
            boolean loopback = InetAddress.getByName(candidate.getIpAddress()).isLoopbackAddress();
            // Fails if a non-loopback address comes after a loopback one.
            assertTrue(loopback || !loopbackSeen);
            // A '%' would mark an IPv6 zone index.
            assertTrue(candidate.getIpAddress().indexOf('%') < 0);
            loopbackSeen |= loopback;
        }
        // Requires at least one loopback candidate, so the check above had something to order.
        assertTrue(loopbackSeen);
        all.stop();

        GatherOptions excluded = loopback(CandidateFilter.All);
        excluded.setExcludedAddresses(new String[]{"127.0.0.1"});
        // Excluding the only allowed address leaves nothing to gather, and the gatherer fails.
        assertEquals(IceConnectionState.Failed, gather(excluded, "cccc").getState());
    }

    @Test
    public void gathererReportsTheReflexiveAddressThatTheStunServerSees() throws Exception {
        DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Answers only the first datagram, then the thread ends.
        Thread answering = new Thread(() -> {
            try {
                byte[] bytes = new byte[2048];
                DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
                server.receive(packet);
                StunMessage request = StunMessage.parse(DataBuffer2.wrap(Arrays.copyOf(bytes, packet.getLength())));
                // The address that a NAT in between would have mapped the socket to.
                ResponseMessage response = new ResponseMessage(request.getTransactionId(), true);
                response.addXorMappedAddress(new XorMappedAddress("192.0.2.7", 40000, request.getTransactionId()));
                DataBuffer2 out = DataBuffer2.allocate(response.getLength());
                response.write(out);
                server.send(new DatagramPacket(out.toArray(), out.getLength(), packet.getSocketAddress()));
            } catch (java.io.IOException ex) {
                // The test fails on the missing candidate.
            }
        });
        answering.start();
        // NoHost hides the loopback host candidate, so the only candidate left is the reflexive
        // one from the STUN server.
        GatherOptions options = new GatherOptions(new IceServer[]{new IceServer("stun:127.0.0.1:" + server.getLocalPort())},
            CandidateFilter.NoHost, new IceOptions(), new AddressType[]{AddressType.IPv4}, 2000, 1000, 5, 5);
        options.setLocalAddresses(new String[]{"127.0.0.1"});
        IceGatherer gatherer = gather(options, "aaaa");
        try {
            assertEquals(IceConnectionState.Complete, gatherer.getState());
            assertEquals(1, gatherer.getCandidates().length);
            assertEquals(CandidateType.ServerReflexive, gatherer.getCandidates()[0].getType());
            assertEquals("192.0.2.7", gatherer.getCandidates()[0].getIpAddress());
            assertEquals(40000, gatherer.getCandidates()[0].getPort());
        } finally {
            server.close();
            gatherer.stop();
        }
    }

    @Test
    public void connectedTransportIsDisconnectedOnceItsKeepAlivesGoUnanswered() throws Exception {
        IceTransportOptions options = new IceTransportOptions(SelectionMode.ActiveOnly, 1000, 100);
        IceGatherer first = gather(loopback(CandidateFilter.All), "aaaa");
        IceGatherer second = gather(loopback(CandidateFilter.All), "bbbb");
        IceTransport controlling = new IceTransport(new Object(), "connection", null, options);
        IceTransport controlled = new IceTransport(new Object(), "connection", null, options);
        try {
            // Explicit opposite roles and different tie-breakers, so no role conflict arises.
            controlling.start(first, second.getLocalParameters(), IceRole.Controlling, 2);
            controlled.start(second, first.getLocalParameters(), IceRole.Controlled, 1);
            controlling.addRemoteCandidate(second.getCandidates()[0]);
            controlled.addRemoteCandidate(first.getCandidates()[0]);
            // Polls for up to about 5 seconds (200 × 25 ms) for both sides to connect.
            for (int i = 0; i < 200 && (!controlling.isConnected() || !controlled.isConnected()); i++) {
                Thread.sleep(25);
            }
            // Answered keep-alives hold the pair past the consent timeout.
            Thread.sleep(1500);
            assertEquals(IceState.Connected, controlling.getState());
            // Once the controlled side stops, the controlling side's keep-alives get no answers.
            controlled.stop();
            // Waits up to about 5 seconds for the state to leave Connected.
            for (int i = 0; i < 200 && controlling.getState() == IceState.Connected; i++) {
                Thread.sleep(25);
            }
            assertEquals(IceState.Disconnected, controlling.getState());
            // Without consent nothing goes out, and the sender is not failed for it.
            controlling.send(new byte[]{1}, 0, 1);
        } finally {
            controlling.stop();
            controlled.stop();
        }
    }

    @Test
    public void aPeerThatAnswersLaterThanTheCheckIntervalIsConnected() throws Exception {
        DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Reads the first check only; a check sent again later is never read, so the single
        // response has to be matched to the first transaction.
        Thread answering = new Thread(() -> {
            try {
                byte[] bytes = new byte[2048];
                DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
                peer.receive(packet);
                StunMessage request = StunMessage.parse(DataBuffer2.wrap(Arrays.copyOf(bytes, packet.getLength())));
                // A round trip of 120 ms: the transport has sent its check again in between.
                Thread.sleep(120);
                // A success response that carries the first request's transaction id and no
                // address.
                ResponseMessage response = new ResponseMessage(request.getTransactionId(), true);
                DataBuffer2 out = DataBuffer2.allocate(response.getLength());
                response.write(out);
                peer.send(new DatagramPacket(out.toArray(), out.getLength(), packet.getSocketAddress()));
            } catch (Exception ex) {
                // The test fails on the transport that does not connect.
            }
        });
        answering.start();
        IceGatherer gatherer = gather(loopback(CandidateFilter.All), "aaaa");
        IceTransport transport = new IceTransport(new Object(), "connection", null, new IceTransportOptions(SelectionMode.ActiveOnly, 1000, 100));
        try {
            // Nothing runs ICE on the peer side: the remote parameters are made up, and the bare
            // socket never sends checks of its own.
            transport.start(gatherer, new IceParameters("bbbb", "password-bbbb"), IceRole.Controlling, 2);
            // The only remote candidate, priority 1, at the port the system gave the socket.
            transport.addRemoteCandidate(new Candidate(CandidateType.Host, "127.0.0.1", peer.getLocalPort(), 1));
            // Waits up to 3 seconds (120 × 25 ms) for the delayed response to complete the check.
            for (int i = 0; i < 120 && !transport.isConnected(); i++) {
                Thread.sleep(25);
            }
            assertTrue(transport.isConnected());
        } finally {
            transport.stop();
            peer.close();
        }
    }

    @Test
    public void rtcpMultiplexingClosesTheOtherComponentsTransportAsExpected() {
        Object lock = new Object();
        // The RTP transport for the route; the route is built with the gatherer and a
        // BundleTransport over this transport with no DTLS.
        IceTransport rtp = new IceTransport(lock, "connection", null, new IceTransportOptions(SelectionMode.All, 0, 1000));
        Route route = new Route(lock, "connection", null, gather(loopback(CandidateFilter.All), "aaaa"), rtp, null, new BundleTransport(rtp, null));
        // createRtcpRoute builds a second route whose ICE transport serves the RTCP component.
        IceTransport rtcp = route.createRtcpRoute().getIceTransport();
        assertEquals(PacketKind.Rtcp, rtcp.getComponent());
        // The three asserts below show what removeAlternate does to the RTCP transport and to the
        // RTP transport's link to it.
        rtp.removeAlternate();
        assertEquals(IceState.Closed, rtcp.getState());
        assertTrue(rtcp.isClosingExpected());
        assertNull(rtp.getAlternate());
        // The gatherer is reached through the route, since gather's result was not kept.
        route.getGatherer().stop();
    }
}
