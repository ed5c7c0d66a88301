/*
 * Builds STUN and TURN messages, writes them with StunMessage.write, and parses the bytes back. It
 * checks header fields, attribute values, MESSAGE-INTEGRITY and FINGERPRINT, and XOR address
 * masking. A published sample request and a long-term MD5 key are checked against fixed bytes.
 * Parsing must give null for short buffers, a wrong magic cookie, a length running past the end
 * and an unsupported method, and must skip unknown attributes.
 */
package fm.icelink.stun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.icelink.stun.ice.IceControlledAttribute;
import fm.icelink.stun.ice.PriorityAttribute;
import fm.icelink.stun.turn.LifetimeAttribute;
import fm.icelink.stun.turn.RequestedTransportAttribute;
import fm.icelink.stun.turn.TurnPermissionRequest;
import fm.icelink.stun.turn.TurnPermissionResponse;
import fm.icelink.stun.turn.TurnRequest;
import fm.icelink.stun.turn.XorPeerAddress;
import media.icelink.DataBuffer2;
import org.junit.Test;

public class StunMessageTest
{
	private static DataBuffer2 write(StunMessage message)
	{
		// The buffer is sized by getLength, so the whole message, header included, must fit in
		// exactly that many bytes.
		DataBuffer2 buffer = DataBuffer2.allocate(message.getLength());
		message.write(buffer);
		return buffer;
	}

	private static StunMessage parse(byte[] bytes)
	{
		return StunMessage.parse(DataBuffer2.wrap(bytes));
	}

	private static byte[] hex(String text)
	{
		text = text.replace(" ", "");
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// Every two hex digits become one byte; the spaces were removed first, so they only
			// group digits for reading.
			bytes[i] = (byte)Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	@Test
	public void bindingRequestRoundTripsWithIntegrityAndFingerprint()
	{
		byte[] password = StunKeys.toUtf8Bytes("s3cret");
		RequestMessage request = new RequestMessage();
		request.addUsername(new Username("alice:bob"));
		request.addPriorityAttribute(new PriorityAttribute(0x6E0001FFL));
		request.addMessageIntegrityAttribute(new MessageIntegrityAttribute(password));
		request.addFingerprint(new Fingerprint());
		byte[] bytes = write(request).toArray();
		// 20 header bytes, then the 9-byte username padded to 12 plus a 4-byte header (16),
		// PRIORITY (8), MESSAGE-INTEGRITY with a 20-byte HMAC (24) and FINGERPRINT (8): 76 bytes
		// in all.
		assertEquals(20 + 16 + 8 + 24 + 8, bytes.length);
		// Type 0x0001, then length 0x38 = 56, which is 76 less the 20-byte header, then the magic
		// cookie.
		assertArrayEquals(hex("0001 0038 2112A442"), java.util.Arrays.copyOf(bytes, 8));

		StunMessage parsed = parse(bytes);
		assertTrue(parsed instanceof RequestMessage);
		assertEquals(MessageType.Request, parsed.getType());
		assertArrayEquals(request.getTransactionId().toArray(), parsed.getTransactionId().toArray());
		assertEquals("alice:bob", parsed.getUsername().getUsername());
		assertEquals(0x6E0001FFL, parsed.getIceAttribute().getPriority());
		assertTrue(parsed.getMessageIntegrityAttribute().isValid(password));
		// The same message checked with another password must fail.
		assertFalse(parsed.getMessageIntegrityAttribute().isValid(StunKeys.toUtf8Bytes("other")));
		assertTrue(parsed.getFingerprint().isValid());

		bytes[24] ^= 1; // first byte of the username
		StunMessage changed = parse(bytes);
		assertFalse(changed.getMessageIntegrityAttribute().isValid(password));
		// Flipping one bit of the username breaks both the HMAC and the CRC checks.
		assertFalse(changed.getFingerprint().isValid());
	}

	@Test
	public void standardSampleRequestChecksOut()
	{
		// Sample request of the STUN test vectors (RFC 5769, 2.1), password "VOgYmcXo6WrTqBz/QlBxDz".
		StunMessage parsed = parse(hex("00010058 2112a442 b7e7a701 bc34d686 fa87dfae"
			+ "80220010 5354554e 20746573 7420636c 69656e74 00240004 6e0001ff 80290008 932ff9b1 51263b36"
			+ "00060009 6576746a 3a683676 59202020 00080014 9aeaa70c bfd8cb56 781ef2b5 b2d3f249 c1b571a2"
			+ "80280004 e57a3bcf"));
		assertEquals("evtj:h6vY", parsed.getUsername().getUsername());
		assertEquals(0x6E0001FFL, parsed.getIceAttribute().getPriority());
		IceControlledAttribute controlled = parsed.getIceControlledAttribute();
		// The 8-byte ICE-CONTROLLED value is read as one long tie-breaker.
		assertEquals(0x932FF9B151263B36L, controlled.getTieBreaker());
		assertTrue(parsed.getMessageIntegrityAttribute().isValid(StunKeys.toUtf8Bytes("VOgYmcXo6WrTqBz/QlBxDz")));
		assertTrue(parsed.getFingerprint().isValid());
	}

	@Test
	public void turnAllocateRequestAndErrorResponseRoundTrip()
	{
		// The long-term key comes from user name, realm and password; the same key signs the
		// message and validates the parsed copy.
		byte[] key = StunKeys.computeMd5Key("user", "example.org", "pass");
		TurnPermissionRequest allocate = new TurnPermissionRequest();
		allocate.addRequestedTransportAttribute(new RequestedTransportAttribute(17));
		allocate.addLifetimeAttribute(new LifetimeAttribute(600));
		allocate.addUsername(new Username("user"));
		allocate.addRealm(new Realm("example.org"));
		allocate.addNonce(new Nonce("f00d"));
		allocate.addMessageIntegrityAttribute(new MessageIntegrityAttribute(key));
		byte[] bytes = write(allocate).toArray();
		// Byte 1 is the low byte of the message type, and it is compared with getAllocateMethod.
		assertEquals(StunMessage.getAllocateMethod(), bytes[1]);

		StunMessage request = parse(bytes);
		assertTrue(request instanceof TurnPermissionRequest);
		assertEquals(600, request.getLifetimeAttribute().getLifetime());
		assertEquals("example.org", request.getRealm().getValue());
		assertEquals("f00d", request.getNonce().getValue());
		assertTrue(request.getMessageIntegrityAttribute().isValid(key));

		// false builds an error response with the request's transaction id, which the assertions
		// below check against the original allocate.
		TurnPermissionResponse error = new TurnPermissionResponse(request.getTransactionId(), false);
		error.addErrorCodeAttribute(new ErrorCodeAttribute(437, "Allocation Mismatch"));
		error.addNonce(new Nonce("beef"));
		StunMessage response = parse(write(error).toArray());
		assertTrue(response instanceof TurnPermissionResponse);
		assertEquals(MessageType.ErrorResponse, response.getType());
		assertArrayEquals(allocate.getTransactionId().toArray(), response.getTransactionId().toArray());
		assertEquals(437, response.getErrorCodeAttribute().getErrorCode());
		assertEquals("Allocation Mismatch", response.getErrorCodeAttribute().getReason());
		assertEquals("beef", response.getNonce().getValue());
	}

	@Test
	public void xorAddressesAreMaskedOnTheWireAndReadBack()
	{
		ResponseMessage success = new ResponseMessage(new RequestMessage().getTransactionId(), true);
		success.addXorMappedAddress(new XorMappedAddress("192.0.2.1", 32853, success.getTransactionId()));
		byte[] bytes = write(success).toArray();
		// port 32853 ^ 0x2112 and 192.0.2.1 ^ 0x2112A442
		assertArrayEquals(hex("0020 0008 0001 A147 E112A643"), java.util.Arrays.copyOfRange(bytes, 20, 32));
		XorMappedAddress mapped = parse(bytes).getXorMappedAddress();
		assertEquals("192.0.2.1", mapped.getAddress());
		assertEquals(32853, mapped.getPort());

		TurnRequest permission = new TurnRequest();
		permission.addXorPeerAddress(new XorPeerAddress("2001:db8::1", 49152, permission.getTransactionId()));
		XorPeerAddress peer = parse(write(permission).toArray()).getXorPeerAddress();
		// The IPv6 address comes back with every group written out, not in the :: short form.
		assertEquals("2001:db8:0:0:0:0:0:1", peer.getAddress());
		assertEquals(49152, peer.getPort());
	}

	@Test
	public void longTermKeyIsMd5OfUserRealmPassword()
	{
		assertArrayEquals(hex("8493fbc53ba582fb4c044c456bdc40eb"), StunKeys.computeMd5Key("user", "realm", "pass"));
	}

	@Test
	public void parseRejectsShortOrForeignBuffersAndSkipsUnknownAttributes()
	{
		// A bare 20-byte binding request header with transaction id 00..0B and no attributes.
		byte[] header = hex("0001 0000 2112A442 000102030405060708090A0B");
		assertNotNull(parse(header));
		// 19 bytes is less than a header, so parse gives null.
		assertNull(parse(java.util.Arrays.copyOf(header, 19)));
		byte[] badCookie = header.clone();
		// Byte 4 is the first cookie byte, 0x21, so changing it breaks the magic cookie.
		badCookie[4] = 0x22;
		assertNull(parse(badCookie));
		byte[] longer = header.clone();
		longer[3] = 8; // claims 8 bytes of attributes that are not there
		assertNull(parse(longer));
		// A method this code has no message for (2, the old shared-secret request) is refused.
		assertNull(parse(hex("0002 0000 2112A442 000102030405060708090A0B")));

		// An unknown comprehension-required attribute (0x7FFF) is skipped; the one after it is read.
		StunMessage parsed = parse(hex("0001 0010 2112A442 000102030405060708090A0B 7FFF 0001 AA000000 0006 0001 78000000"));
		// The length 0x10 = 16 covers two attributes of 8 bytes each: 7FFF with one value byte
		// padded to four, then USERNAME 0x0006 with the single byte 0x78.
		assertEquals("x", parsed.getUsername().getUsername());
		// Skipping the unknown attribute does not record it anywhere, so getUnknownAttributes
		// stays null.
		assertNull(parsed.getUnknownAttributes());
	}
}
