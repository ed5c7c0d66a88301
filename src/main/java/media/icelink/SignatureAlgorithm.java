/*
 * Abstract signing and verifying algorithm with two static factories. One picks a default instance
 * by key type. The other builds a public-key instance from certificate key information by matching
 * its algorithm identifier.
 */
package media.icelink;

public abstract class SignatureAlgorithm
{
	public abstract KeyType getAlgorithm();

	public abstract boolean isAsymmetric();

	public abstract boolean isEphemeral();

	abstract RtpEncoding getParameters();

	abstract SignatureAlgorithm getCounterpart();

	abstract KeyInfoBuilder getSignatureData();

	abstract byte[] sign(byte[] data, RtpEncoding mode);

	abstract boolean verify(byte[] data, byte[] signature, RtpEncoding mode);

	protected SignatureAlgorithm()
	{ }

	public static SignatureAlgorithm fromAlgorithm(KeyType algorithm)
	{
		// Any key type other than Ecdsa, including null, yields the RsaOperations default.
		return (algorithm == KeyType.Ecdsa) ? EcKeyAgreement.generateDefaultKeyPair() : RsaOperations.createDefault();
	}

	static SignatureAlgorithm fromCertificate(KeyInfoBuilder information)
	{
		// Identifier arrays are compared with the RSA encryption OID. The decoded key structure
		// supplies the modulus from getR and the public exponent from getS.
		if (Asn1LongArray.areEqual(information.getEncoding().getIds(), ObjectIds.getRsaEncryptionOid()))
		{
			Asn1Element element = Asn1Element.decodeBytes(information.getKeyBytes());
			EcdsaSignature public_key = EcdsaSignature.fromAsn1(element);
			// A null from fromAsn1 makes this method return null.
			if (public_key == null)
				return null;

			RsaPrivateKey ret = new RsaPrivateKey();
			ret.setModulus(public_key.getR());
			ret.setPublicExponent(public_key.getS());
			return ret;
		}
		if (Asn1LongArray.areEqual(information.getEncoding().getIds(), ObjectIds.getEcPublicKeyOid()))
		{
			ConnectionAddress public_key = ConnectionAddress.fromAttribute(new Asn1Utf8String(information.getKeyBytes()));
			if (public_key == null)
				return null;

			Asn1Element element = Asn1Element.decodeBytes(information.getEncoding().getBytes());
			SecurityDescriptor parameters = SecurityDescriptor.fromAsn1(element);
			EcdsaKey ret = null;
			// Without parameters giving extra keys, the method returns null even though the public
			// key was parsed.
			if ((parameters != null) && (parameters.getExtraKeys() != null))
			{
				ret = new EcdsaKey();
				ret.setCurve(EcCurveOids.getCurveFromOid(parameters.getExtraKeys()));
				ret.setPublicKey(public_key.getValue());
			}
			return ret;
		}
		// Any other algorithm identifier is an error.
		throw new RuntimeException(new Exception("Public key algorithm is not supported."));
	}
}
