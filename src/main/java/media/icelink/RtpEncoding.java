package media.icelink;

import java.util.ArrayList;

/**
 * Pairs an identifier array with optional encoded parameter bytes. It is written and read as a DER
 * sequence.
 */
class RtpEncoding {

	private long[] ids;

	/**
	 * The ASN1 identifiers.
	 */
	public long[] getIds() {
		return this.ids;
	}

	private byte[] bytes;

	/**
	 * The ASN1 bytes.
	 */
	public byte[] getBytes() {
		return this.bytes;
	}

	/**
	 * Sets the ASN1 identifiers.
	 */
	public void setIds(long[] value) {
		this.ids = value;
	}

	/**
	 * Sets the ASN1 bytes.
	 */
	public void setBytes(byte[] value) {
		this.bytes = value;
	}

	/**
	 * Creates an empty encoding.
	 */
	public RtpEncoding() {
	}

	/**
	 * Creates an encoding.
	 * @param identifiers The identifiers.
	 * @param bytes The bytes.
	 */
	public RtpEncoding(long[] identifiers, byte[] bytes) {
		this.setIds(identifiers);
		this.setBytes(bytes);
	}

	/**
	 * Creates an encoding.
	 * @param identifiers The identifiers.
	 */
	public RtpEncoding(long[] identifiers) {
		this(identifiers, null);
	}

	/**
	 * Compares identifiers only and ignores bytes. Two nulls are equal; one null and one non-null
	 * are not.
	 */
	public static boolean identityOrEqual(RtpEncoding encoding1, RtpEncoding encoding2) {
		// null checks
		if ((encoding1 == null) != (encoding2 == null)) {
			return false;
		}
		// identifiers
		if (encoding1 != null && !Asn1LongArray.arraysEqual(encoding1.getIds(), encoding2.getIds())) {
			return false;
		}
		return true;
	}

	/**
	 * Equal only when both the identifiers and the bytes match.
	 */
	public static boolean isFullyEqual(RtpEncoding encoding1, RtpEncoding encoding2) {
		return RtpEncoding.identityOrEqual(encoding1, encoding2) && RtpEncoding.equalBytes(encoding1, encoding2);
	}

	/**
	 * Converts the encoding to an attribute.
	 * @return An attribute.
	 */
	public DerSequence toAttribute() {

		ArrayList<Asn1Element> elements = new ArrayList<Asn1Element>();
		elements.add(new Asn1LongArray(this.getIds()));
		// Bytes are optional. Without them the sequence holds only the identifier element.
		if (this.getBytes() != null) {
			elements.add(Asn1Element.decodeBytes(this.getBytes()));
		}
		Asn1Element[] element = (Asn1Element[])((elements.toArray(new Asn1Element[0])));
		return new DerSequence(element);
	}

	/**
	 * Parses an encoding.
	 * @param element An ASN1 element.
	 * @return An encoding.
	 */
	public static RtpEncoding fromAttribute(Asn1Element element) {
		// parse sequence
		DerSequence sequence = (DerSequence) Asn1Utils.tryCast(element, DerSequence.class);
		// Input that is not a DER sequence, or an empty one, yields null instead of an encoding.
		if (sequence == null) {
			return null;
		}
		// parse identifiers
		if (ArrayLengths.objectArrayLength(sequence.getChildren()) < 1) {
			return null;
		}
		RtpEncoding encoding = new RtpEncoding();
		encoding.setIds(((Asn1LongArray)sequence.getChildren()[0]).getValues());
		// parse bytes
		if (ArrayLengths.objectArrayLength(sequence.getChildren()) > 1) {
			// The second child is kept in encoded form, the same form toAttribute decodes back
			// into an element.
			encoding.setBytes(sequence.getChildren()[1].getEncoded());
		}
		return encoding;
	}

	/**
	 * Creates an encoding for a security descriptor.
	 * @return An encoding.
	 */
	public static RtpEncoding fromSecurityDescriptor(SecurityDescriptor securityDescriptor) {
		return new RtpEncoding(ObjectIds.getEcPublicKeyOid(), securityDescriptor.toAsn1().getEncoded());
	}

	/**
	 * Creates an ECDSA SHA-256 encoding.
	 * @return An encoding.
	 */
	public static RtpEncoding createEcdsaSha256() {
		return new RtpEncoding(SignatureOids.ecdsaWithSha256Oid());
	}

	/**
	 * Creates an ECDSA SHA-384 encoding.
	 * @return An encoding.
	 */
	public static RtpEncoding createEcdsaSha384() {
		return new RtpEncoding(SignatureOids.ecdsaWithSha384Oid());
	}

	/**
	 * Creates an ECDSA SHA-512 encoding.
	 * @return An encoding.
	 */
	public static RtpEncoding createEcdsaSha512() {
		return new RtpEncoding(SignatureOids.ecdsaWithSha512Oid());
	}

	/**
	 * Creates an RSA encoding.
	 * @return An encoding.
	 */
	public static RtpEncoding createRsaEncryption() {
		// The RSA encodings carry an explicit empty parameter. The ECDSA ones pass no bytes, so
		// their bytes stay null, and equalBytes treats two of them as equal.
		return new RtpEncoding(ObjectIds.getRsaEncryptionOid(), new EmptyAttribute().getEncoded());
	}

	/**
	 * Creates a SHA-1 WithRSA encoding.
	 * @return An encoding.
	 */
	public static RtpEncoding createSha1WithRsa() {
		return new RtpEncoding(SignatureOids.sha1WithRsaOid(), new EmptyAttribute().getEncoded());
	}

	/**
	 * Creates a SHA-256 WithRSA encoding.
	 * @return An encoding.
	 */
	public static RtpEncoding createSha256WithRsa() {
		return new RtpEncoding(SignatureOids.sha256WithRsaOid(), new EmptyAttribute().getEncoded());
	}

	/**
	 * Two null byte arrays count as equal. Otherwise the lengths must match, then every byte in
	 * order.
	 */
	public static boolean equalBytes(RtpEncoding encoding1, RtpEncoding encoding2) {
		// null checks
		if ((encoding1 == null) != (encoding2 == null)) {
			return false;
		}
		if (encoding1 != null) {
			if ((encoding1.getBytes() == null) != (encoding2.getBytes() == null)) {
				return false;
			}
			if ((encoding1.getBytes() == null)) {
				return true;
			}
			if (ArrayLengths.byteArrayLength(encoding1.getBytes()) != ArrayLengths.byteArrayLength(encoding2.getBytes())) {
				return false;
			}
			for (int i = 0; i < ArrayLengths.byteArrayLength(encoding1.getBytes()); i++) {
				if (encoding1.getBytes()[i] != encoding2.getBytes()[i]) {
					return false;
				}
			}
		}
		return true;
	}
}
