package media.icelink;

/**
 * Represents an EC DSA key.
 */
public class EcdsaKey extends SignatureAlgorithm {

	/**
	 * The private key.
	 */
	private byte[] privateKey;

	/**
	 * The private key.
	 * @return The private key.
	 */
	public byte[] getPrivateKey() {
		return privateKey;
	}

	/**
	 * The private key.
	 * @param value The private key.
	 */
	public void setPrivateKey(byte[] value) {
		privateKey = value;
	}

	/**
	 * The public key.
	 */
	private byte[] publicKey;

	/**
	 * The public key.
	 * @return The public key.
	 */
	public byte[] getPublicKey() {
		return publicKey;
	}

	/**
	 * The public key.
	 * @param value The public key.
	 */
	public void setPublicKey(byte[] value) {
		publicKey = value;
	}

	/**
	 * The elliptic curve.
	 */
	private EllipticCurve curve;

	/**
	 * The elliptic curve.
	 * @return The elliptic curve.
	 */
	public EllipticCurve getCurve() {
		return curve;
	}

	/**
	 * The elliptic curve.
	 * @param value The elliptic curve.
	 */
	public void setCurve(EllipticCurve value) {
		curve = value;
	}

	@Override
	RtpEncoding getParameters() {
		// Only the P256, P384 and P521 curves map to signature parameters. Any other curve throws.
		if (Asn1Utils.areEqual(getCurve(), EllipticCurve.P256)) {
			return RtpEncoding.createEcdsaSha256();
		}
		else if (Asn1Utils.areEqual(getCurve(), EllipticCurve.P384)) {
			return RtpEncoding.createEcdsaSha384();
		}
		else if (Asn1Utils.areEqual(getCurve(), EllipticCurve.P521)) {
			return RtpEncoding.createEcdsaSha512();
		}
		else {
			throw new RuntimeException(new Exception("Unsupported named curve."));
		}
	}

	/**
	 * Gets the algorithm used by the key.
	 */
	@Override
	public KeyType getAlgorithm() {
		return KeyType.Ecdsa;
	}

	/**
	 * Gets a value indicating whether the key contains a private key and public key.
	 */
	@Override
	public boolean isAsymmetric() {
		// Both keys must be present. Here isEphemeral only checks that the public key is set.
		return (isEphemeral() && (getPrivateKey() != null));
	}

	/**
	 * Gets a value indicating whether the key contains a public key.
	 */
	@Override
	public boolean isEphemeral() {
		return (getPublicKey() != null);
	}

	@Override
	SignatureAlgorithm getCounterpart() {
		// The counterpart is a newly generated key pair on this key's curve, not a copy of this
		// key.
		return EcKeyAgreement.generateKeyPair(getCurve());
	}

	@Override
	byte[] sign(byte[] data, RtpEncoding signatureEncoding) {

		// The requested encoding must match this key's own curve. For example, a P256 key asked to
		// sign with the P384 encoding throws instead of signing.
		if (!((Asn1Utils.areEqual(getCurve(), EllipticCurve.P256) && RtpEncoding.identityOrEqual(signatureEncoding, RtpEncoding.createEcdsaSha256()))
				|| (Asn1Utils.areEqual(getCurve(), EllipticCurve.P384) && RtpEncoding.identityOrEqual(signatureEncoding, RtpEncoding.createEcdsaSha384()))
				|| (Asn1Utils.areEqual(getCurve(), EllipticCurve.P521) && RtpEncoding.identityOrEqual(signatureEncoding, RtpEncoding.createEcdsaSha512())))) {
			throw new RuntimeException(new Exception("Unsupported signature algorithm."));
		}

		return EcKeyAgreement.sign(data, this);
	}

	@Override
	KeyInfoBuilder getSignatureData() {
		// The algorithm is derived from the curve's OID, and the payload carries only the public
		// key. The private key never enters the signature data.
		SecurityDescriptor arguments = new SecurityDescriptor(EcCurveOids.getOid(getCurve()));
		KeyInfoBuilder signature = new KeyInfoBuilder();
		signature.setEncoding(RtpEncoding.fromSecurityDescriptor(arguments));
		ConnectionAddress value = new ConnectionAddress(getPublicKey());
		signature.setKeyBytes(value.toPayload().getBytes());
		return signature;
	}

	@Override
	boolean verify(byte[] data, byte[] signature, RtpEncoding signatureEncoding) {

		// This check must stay identical to the one in sign so that every curve and encoding pair
		// that can be signed can also be verified.
		if (!((Asn1Utils.areEqual(getCurve(), EllipticCurve.P256) && RtpEncoding.identityOrEqual(signatureEncoding, RtpEncoding.createEcdsaSha256()))
				|| (Asn1Utils.areEqual(getCurve(), EllipticCurve.P384) && RtpEncoding.identityOrEqual(signatureEncoding, RtpEncoding.createEcdsaSha384()))
				|| (Asn1Utils.areEqual(getCurve(), EllipticCurve.P521) && RtpEncoding.identityOrEqual(signatureEncoding, RtpEncoding.createEcdsaSha512())))) {
			throw new RuntimeException(new Exception("Unsupported signature algorithm."));
		}

		return EcKeyAgreement.verify(data, signature, this);
	}
}
