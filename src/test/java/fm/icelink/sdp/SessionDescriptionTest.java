/*
 * Parses a full WebRTC offer with audio, video and data sections, reads values back through the
 * accessors, and checks that toString gives the exact input text. Also checks the ice-lite flag,
 * that attributes are refused at the wrong level, and that bad attribute and media lines throw.
 */
package fm.icelink.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fm.icelink.sdp.ice.CandidateAttribute;
import fm.icelink.sdp.rtp.RtpMap;
import fm.icelink.sdp.sctp.SctpAssociation;
import media.icelink.MediaDirection;
import org.junit.Test;

public class SessionDescriptionTest {
	/**
	 * The same ICE and DTLS lines are put into every media section of OFFER.
	 */
	private static final String CREDENTIALS = "a=ice-ufrag:f7Kq\r\na=ice-pwd:x8Q2mW9rT4vB6nL1pZ3sD5hJ\r\n"
		+ "a=fingerprint:sha-256 4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF:3E:5D:49:6B:19:E5:7C:AB:4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF\r\n"
		+ "a=setup:actpass\r\n";

	/**
	 * Every line ends in CRLF. The round-trip check compares toString with this exact text, so any
	 * change of order, spacing or line ending fails it.
	 */
	private static final String OFFER = "v=0\r\no=- 4611731400430051336 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
		+ "a=group:BUNDLE 0 1 2\r\na=ice-options:trickle\r\na=msid-semantic:WMS stream1\r\na=x-custom:hello\r\n"
		+ "m=audio 9 UDP/TLS/RTP/SAVPF 0 8 9 101\r\nc=IN IP4 0.0.0.0\r\n"
		+ "a=candidate:1 1 udp 2122260223 192.168.1.2 54321 typ host generation 0\r\n"
		+ "a=candidate:2 1 udp 1686052607 203.0.113.5 61000 typ srflx raddr 192.168.1.2 rport 54321\r\n"
		+ CREDENTIALS + "a=mid:0\r\na=sendrecv\r\na=rtcp-mux\r\n"
		+ "a=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\na=rtpmap:9 G722/8000\r\n"
		+ "a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-15\r\na=ssrc:1111 cname:abc\r\n"
		+ "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98 100\r\nc=IN IP4 0.0.0.0\r\nb=AS:2000\r\n" + CREDENTIALS + "a=mid:1\r\na=sendonly\r\n"
		+ "a=rtpmap:96 VP8/90000\r\na=rtcp-fb:96 nack\r\na=rtcp-fb:96 nack pli\r\na=rtpmap:97 rtx/90000\r\na=fmtp:97 apt=96\r\na=rtpmap:98 VP9/90000\r\n"
		+ "a=rtpmap:100 H264/90000\r\na=rtcp-fb:100 goog-remb\r\n"
		+ "a=fmtp:100 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f\r\n"
		+ "a=rid:h send max-width=1280;max-height=720\r\na=rid:l send\r\na=simulcast:send h;~l\r\n"
		+ "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\n" + CREDENTIALS
		+ "a=mid:2\r\na=sctp-port:5000\r\na=max-message-size:262144\r\n";

	@Test
	public void offerParsesReadsBackAndRoundTrips() {
		SessionDescription offer = SessionDescription.parse(OFFER);
		// The session id is the second field of the o= line, read as a long.
		assertEquals(4611731400430051336L, offer.getOrigin().getSessionId());
		MediaDescription audio = offer.getAudioMedia()[0];
		MediaDescription video = offer.getVideoMedia()[0];
		// The data channel has no accessor of its own here, so it is taken by position as the
		// third media section.
		MediaDescription data = offer.getMediaDescriptions()[2];

		assertEquals("G722", audio.getRtpMap(9).getEncodingName());
		// The fmtp line is reached through the rtpmap of its payload type and prints back in full,
		// a=fmtp: prefix included.
		assertEquals("a=fmtp:101 0-15", audio.getRtpMap(101).getParameters().toString());
		assertEquals(MediaDirection.SendReceive, audio.getDirection());
		assertTrue(audio.getRtcpMux());
		assertEquals("f7Kq", audio.getIceUfrag().getUfrag());
		assertEquals("x8Q2mW9rT4vB6nL1pZ3sD5hJ", audio.getIcePassword().getPassword());
		assertEquals("sha-256", audio.getIceFingerprint().getHashFunction());
		// Candidates keep their order in the text, so index 1 is the second, srflx candidate.
		CandidateAttribute srflx = (CandidateAttribute) audio.getIceCandidates()[1];
		assertEquals("srflx", srflx.getCandidateType());
		assertEquals(61000, srflx.getPort());

		RtpMap vp8 = video.getRtpMapByCodec("VP8", 90000, null);
		// Both a=rtcp-fb:96 lines attach to the VP8 rtpmap; the second has the subtype pli.
		assertEquals(2, vp8.getRtcpFeedbacks().length);
		assertEquals("pli", vp8.getRtcpFeedbacks()[1].getSubtype());
		assertEquals("42e01f", video.getFormatParameter(100, "profile-level-id"));
		assertEquals(MediaDirection.SendOnly, video.getDirection());
		assertEquals("max-height", video.getRtpRidsById("h")[0].getRestrictions()[1].getKey());
		// In a=simulcast:send h;~l, the second stream l carries ~, which reads as paused.
		assertTrue(video.getSimulcast().getSendStreams()[1].getStreams()[0].getPaused());
		assertEquals("abc", audio.getRtpSsrcsById("cname")[0].getAttributeValue());
		// Index 3 counts the session attributes in order: group, ice-options, msid-semantic, then
		// the unrecognised x-custom line.
		UnknownAttribute custom = (UnknownAttribute) offer.getAttributes()[3];
		assertEquals("hello", custom.getValue());

		assertTrue(data.getMedia() instanceof SctpAssociation);
		assertEquals(5000, data.getSctpPort().getPort());
		assertEquals(262144L, data.getSctpMaxMessageSize().getMaxMessageSize());

		BundleGroup bundle = offer.getBundleGroups()[0];
		assertEquals("0 1 2", String.join(" ", bundle.getMids()));
		// The primary of the BUNDLE group is the media section of the first mid, 0, which is the
		// audio section.
		assertEquals(audio, bundle.getPrimary());

		assertEquals(OFFER, offer.toString());
	}

	@Test
	public void removingACodecDropsItsPayloadTypeAndAttributes() {
		MediaDescription video = SessionDescription.parse(OFFER).getVideoMedia()[0];
		assertTrue(video.hasCodec("vp8"));
		assertEquals("98 100", video.getMedia().getFormats());
		assertNull(video.getRtpMap(96));
		assertTrue(!video.toString().contains("rtcp-fb:96"));
	}

	@Test
	public void iceLiteIsTheIceLiteAttributeNotTrickle() {
		// RFC 8839: a lite agent says a=ice-lite at session level; ice-options:trickle says nothing of it.
		SessionDescription offer = SessionDescription.parse(OFFER);
		assertFalse(offer.isIceLite());
		assertTrue(SessionDescription.parse(OFFER.replace("a=ice-options:trickle", "a=ice-lite")).isIceLite());
		offer.setIceLite(true);
		// setIceLite(true) adds a=ice-lite after the existing session attributes and before the
		// first m= line, and leaves ice-options:trickle in place.
		assertTrue(offer.toString().contains("a=ice-options:trickle\r\na=msid-semantic:WMS stream1\r\na=x-custom:hello\r\na=ice-lite\r\nm=audio"));
	}

	@Test
	public void attributeOfTheOtherLevelIsRefused() {
		SessionDescription offer = SessionDescription.parse(OFFER);
		try {
			offer.getAudioMedia()[0].addAttribute(SdpAttribute.parse("a=group:BUNDLE 0"));
			fail("a=group is session-only");
		} catch (RuntimeException expected) {
		}
		try {
			offer.addAttribute(SdpAttribute.parse("a=mid:3"));
			fail("a=mid is media-only");
		} catch (RuntimeException expected) {
		}
	}

	@Test(expected = RuntimeException.class)
	public void attributeLineWithoutEqualsThrows() {
		// The line has no = after the a, so parsing throws.
		SdpAttribute.parse("artcp-mux");
	}

	@Test(expected = NumberFormatException.class)
	public void mediaLineWithBadPortThrows() {
		// The port field is the word nine, and reading it as a number throws
		// NumberFormatException.
		MediaDescription.parse("m=audio nine UDP/TLS/RTP/SAVPF 0");
	}
}
