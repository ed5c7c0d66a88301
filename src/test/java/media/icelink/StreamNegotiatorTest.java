/*
 * Tests SDP negotiation as a round trip: session has one negotiator write a stream's media
 * section, turns the description into text and parses it again, and a fresh negotiator then
 * validates that section and reports what it read. The tests cover the ICE, DTLS, candidate and
 * data parameters of an application section, a failure when no fingerprint is written, and an
 * answering audio stream taking the offer's payload type numbers.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.icelink.pcmu.PcmuDepacketizer;
import fm.icelink.pcmu.PcmuPacketizer;
import fm.icelink.sdp.Origin;
import fm.icelink.sdp.SessionDescription;
import fm.icelink.sdp.ice.CandidateAttribute;
import org.junit.Test;

public class StreamNegotiatorTest {

    private static SessionDescription session(Chunk2 stream, StreamNegotiator negotiator) {
        SessionDescription sdp = new SessionDescription(new Origin("-", 1, 1, "IN", "IP4", "0.0.0.0"), null);
        sdp.addMediaDescription(negotiator.applyLocalStreamAttributes(stream, sdp, true, false));
        // The other side reads what this side wrote.
        return SessionDescription.parse(sdp.toString());
    }

    @Test
    public void theOtherSideReadsTheWrittenDataSection() {
        SequenceState stream = new SequenceState();
        stream.setType(MediaKind.Application);
        stream.setMediaId("0");
        stream.setRetries(5000);
        stream.setTimeout(262144);
        stream.setIceParameters(new IceParameters("ufrag1", "password1password1password1"));
        stream.setCandidates(new fm.icelink.Candidate[] {new fm.icelink.Candidate(new CandidateAttribute("1", 1, "udp", 2130706431L, "192.0.2.1", 40000, "host", null), 0)});
        stream.setDtlsParameters(new RoleResolver(ConnectionRole.Client, new KeyValueEntry[] {new KeyValueEntry("sha-256", "AB:CD")}));
        SessionDescription remote = session(stream, new DataStreamNegotiator());

        DataStreamNegotiator reader = new DataStreamNegotiator();
        // A null result means the section was accepted.
        assertNull(reader.validateRemoteStream(new RemoteStream(MediaKind.Application, 0, "0"), remote, 0, true, true, false));
        assertEquals("ufrag1", reader.getRemoteParameters().getUsernameFragment());
        assertEquals(ConnectionRole.Client, reader.getRemoteDtlsParameters().getCurrentRole());
        assertEquals("AB:CD", reader.getRemoteDtlsParameters().getFirst().getType());
        assertEquals(40000, reader.getRemoteCandidates()[0].getSdpCandidateAttribute().getPort());
        // The values written with setRetries and setTimeout come back through getSctpPort and
        // getMaxMessageSize.
        assertEquals(5000, reader.getSctpPort());
        assertEquals(262144L, reader.getMaxMessageSize());
    }

    @Test
    public void aSectionWithoutFingerprintFailsWhenEncryptionIsRequired() {
        SequenceState stream = new SequenceState();
        stream.setType(MediaKind.Audio);
        stream.setMediaId("0");
        stream.setIceParameters(new IceParameters("ufrag1", "password1password1password1"));
        // No DTLS parameters are set, so the written section has no fingerprint.
        SessionDescription remote = session(stream, new StreamNegotiator());

        // Validation reports the failure as a returned Failure, not as an exception.
        Failure failure = new StreamNegotiator().validateRemoteStream(new RemoteStream(MediaKind.Audio, 0, "0"), remote, 0, true, true, false);
        assertNotNull(failure);
        assertEquals(FailureType.StreamEncryptionMismatch, failure.getType());
    }

    @Test
    public void anAnsweringStreamTakesTheOffersPayloadTypesForItsFormats() {
        AudioCodecFormat format = new AudioCodecFormat(8000, 1);
        AudioStream stream = new AudioStream(new AudioTrack(new PcmuPacketizer(format)), new AudioTrack(new PcmuDepacketizer(format)));
        SessionDescriptionPayload offer = new SessionDescriptionPayload();
        // The offer numbers PCMU as 0 and telephone-event as 101. The answer must repeat both
        // numbers in its m-line and rtpmap lines.
        offer.setSdpMessage(SessionDescription.parse("v=0\r\no=- 1 1 IN IP4 0.0.0.0\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 0 101\r\n"
            + "a=rtpmap:0 PCMU/8000\r\na=rtpmap:101 telephone-event/8000\r\n"));
        offer.setRole(DescriptionType.Offer);
        new SdpNegotiator().processRemoteStreams(offer, new AudioStream[] {stream}, new VideoStream[0], new DataStream[0]);

        String answer = stream.createMediaDescription(null, false, false, true, BundlePolicy.Balanced).toString();
        assertTrue(answer, answer.contains("m=audio 9 UDP/TLS/RTP/SAVPF 0 101\r\n") && answer.contains("a=rtpmap:101 telephone-event/8000"));
    }
}
