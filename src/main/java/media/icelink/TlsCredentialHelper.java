package media.icelink;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.tls.Certificate;
import org.bouncycastle.crypto.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.crypto.tls.TlsUtils;

/**
 * Used for converting credentials to what's needed to use in dtls mode.
 * 
 *
 */
class TlsCredentialHelper {
	
	/**
	 * Returns the registered TLS cipher suite code in decimal, e.g. 49171 is 0xC013 and 47 is
	 * 0x002F. Any other value, including null, gives -1.
	 */
	public static int getCipherSuiteId(TlsCipherSuite value) {
    if (value == TlsCipherSuite.RsaAes128Sha) {
        return 47;
    }
    if (value == TlsCipherSuite.EcdheRsaAes128Sha) {
        return 49171;
    }
    if (value == TlsCipherSuite.EcdheEcdsaAes128Sha) {
        return 49161;
    }
    if (value == TlsCipherSuite.RsaAes128GcmSha256) {
        return 156;
    }
    if (value == TlsCipherSuite.EcdheRsaAes128GcmSha256) {
        return 49199;
    }
    if (value == TlsCipherSuite.EcdheEcdsaAes128GcmSha256) {
        return 49195;
    }
    if (value == TlsCipherSuite.RsaAes128CbcSha256) {
        return 60;
    }
    if (value == TlsCipherSuite.EcdheRsaAes128CbcSha256) {
        return 49191;
    }
    if (value == TlsCipherSuite.EcdheEcdsaAes128CbcSha256) {
        return 49187;
    }
    return -1;
}
    
    /**
     * Converts an IceCertificate to a TLS certificate.
     * @param iceCertificate
     * @return TLS certificate.
     */
    public static Certificate toTlsCertificate(IceCertificate iceCertificate) {
    	try {
    		byte[] iceCertificateData = iceCertificate.getEncoded();
    		// A 500-byte certificate writes 503 (the entry plus its own 3-byte prefix) and then
    		// 500. Both fields are 24-bit, so larger data makes writeUint24 throw.
    		ByteArrayOutputStream entryOut = new ByteArrayOutputStream();
    		// certificate list length, then the length of its single entry
    		TlsUtils.writeUint24(iceCertificateData.length + 3, entryOut);
    		TlsUtils.writeUint24(iceCertificateData.length, entryOut);
    		entryOut.write(iceCertificateData, 0, iceCertificateData.length);
    		return Certificate.parse(new ByteArrayInputStream(entryOut.toByteArray()));
    	}
    	catch (Exception ex) {
    		// Any encoding or parse failure surfaces as an unchecked exception.
    		throw new RuntimeException(ex);
    	}
    }
    
    /**
     * Gets the private key of the IceCertificate as an AsymmetricKeyParameter.
     * @param iceCertificate
     * @return The key parameter, or null if the key is not an ECDSA key.
     */
    public static AsymmetricKeyParameter getEcdsaPrivateKey(IceCertificate iceCertificate) {
    	SignatureAlgorithm signatureKey = iceCertificate.getKey();
    	// Any key that is not ECDSA yields null. The cast relies on ECDSA keys being EcdsaKey
    	// instances.
    	if (signatureKey.getAlgorithm() == KeyType.Ecdsa) {	
            return EcKeyOperations.toPrivateKey((EcdsaKey)signatureKey);
    	}
    	return null;
    }
    
    /**
     * Gets the private key of the IceCertificate as an AsymmetricKeyParameter.
     * @param iceCertificate
     * @return The key parameter, or null if the key is not an RSA key.
     */
    public static AsymmetricKeyParameter getRsaPrivateKey(IceCertificate iceCertificate) {
    	SignatureAlgorithm signatureKey = iceCertificate.getKey();
        if (signatureKey.getAlgorithm() == KeyType.Rsa) {	
			RsaPrivateKey rsaKey = (RsaPrivateKey) signatureKey;
		    // Signum 1 reads each array as an unsigned magnitude, so a leading byte of 0x80 or
		    // more does not give a negative number.
		    BigInteger modulus = new BigInteger(1, rsaKey.getModulus());
		    BigInteger pubExp = new BigInteger(1, rsaKey.getPublicExponent());
		    BigInteger privExp = new BigInteger(1, rsaKey.getPrivateExponent());
		    BigInteger p = new BigInteger(1, rsaKey.getPrimeP());
		    BigInteger q = new BigInteger(1, rsaKey.getPrimeQ());
		    BigInteger dP = new BigInteger(1, rsaKey.getExponentP());
		    BigInteger dQ = new BigInteger(1, rsaKey.getExponentQ());
		    BigInteger qInv = new BigInteger(1, rsaKey.getCoefficient());
		    return new RSAPrivateCrtKeyParameters(modulus, pubExp, privExp, p, q, dP, dQ, qInv);
        }
        return null;
    }
    
    /**
     * Finds a supported signature scheme.
     * @return The matching algorithm, or null if none matches.
     */
	public static SignatureAndHashAlgorithm findSignatureAlgorithm(Vector supportedSignatureAlgorithms, short sigAlgorithmType) {
		// Returns the first match in the vector's order, and null for a null vector. Every element
		// must be a SignatureAndHashAlgorithm, or the loop throws ClassCastException.
		if (supportedSignatureAlgorithms != null) {
			// try to find a supported signature alg that matches the given type
			for (SignatureAndHashAlgorithm algorithm :
				(Vector<SignatureAndHashAlgorithm>)supportedSignatureAlgorithms) {
				if (algorithm.getSignature() == sigAlgorithmType) {
					return algorithm;
				}
			}
		}
		return null;
	}

}
