/*
 * Generates ECDSA key pairs and signs and verifies byte arrays with BouncyCastle's low-level API.
 * Every operation rebuilds the curve's domain parameters from the named-curve table through
 * getDomain. Each hash uses the digest that getDigest pairs with the key's curve. Signing turns
 * the stored private bytes into a key through toPrivateKey, and verification rebuilds the public
 * point from the stored public key bytes.
 */
package media.icelink;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.util.BigIntegers;

/**
 * ECDSA key generation, signing and verification on BouncyCastle. Public keys are the point's X
 * and Y, private keys the unsigned scalar; signatures are the DER sequence of r and s, hashed with
 * SHA-256, SHA-384 or SHA-512 for P-256, P-384 and P-521.
 */
class EcKeyOperations {

    /**
     * One generator, shared by every key generation in the class.
     */
    private static final SecureRandom random = new SecureRandom();

    static ECDomainParameters getDomain(EllipticCurve curve) {
        // Any curve other than P256 or P384 falls through to P-521.
        String name = curve == EllipticCurve.P256 ? "P-256" : curve == EllipticCurve.P384 ? "P-384" : "P-521";
        X9ECParameters params = ECNamedCurveTable.getByName(name);
        return new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH());
    }

    private static Digest getDigest(EllipticCurve curve) {
        // The digest grows with the curve, and by the same test any curve that is not P256 or P384
        // gets SHA-512.
        return curve == EllipticCurve.P256 ? new SHA256Digest() : curve == EllipticCurve.P384 ? new SHA384Digest() : new SHA512Digest();
    }

    public static ECPrivateKeyParameters toPrivateKey(EcdsaKey key) {
        // Reading the bytes as unsigned (signum 1) keeps a set high bit in the first byte from
        // making the scalar negative.
        return new ECPrivateKeyParameters(new BigInteger(1, key.getPrivateKey()), getDomain(key.getCurve()));
    }

    public static EcdsaKey generateKeyPair(EllipticCurve curve) {
        ECDomainParameters domain = getDomain(curve);
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, random));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        EcdsaKey key = new EcdsaKey();
        key.setCurve(curve);
        // The point without its leading 0x04 (uncompressed) marker: X then Y.
        key.setPublicKey(ByteUtils.copyFrom(((ECPublicKeyParameters)pair.getPublic()).getQ().getEncoded(false), 1));
        // The scalar is left-padded to the byte length of the group order: 32 bytes for P-256, 48
        // for P-384, and (521 + 7) / 8 = 66 for P-521.
        key.setPrivateKey(BigIntegers.asUnsignedByteArray((domain.getN().bitLength() + 7) / 8, ((ECPrivateKeyParameters)pair.getPrivate()).getD()));
        return key;
    }

    private static byte[] hash(byte[] bytes, EllipticCurve curve) {
        Digest digest = getDigest(curve);
        digest.update(bytes, 0, bytes.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    public static byte[] sign(byte[] bytes, EcdsaKey key) {
        ECDSASigner signer = new ECDSASigner();
        signer.init(true, toPrivateKey(key));
        // generateSignature takes the digest, not the message, so verify must hash with the digest
        // of the same curve.
        BigInteger[] rs = signer.generateSignature(hash(bytes, key.getCurve()));
        // toByteArray is signed, so it adds a leading zero byte whenever the top bit of r or s is
        // set; verify reads both back as unsigned, so that extra byte does no harm.
        return new EcdsaSignature(rs[0].toByteArray(), rs[1].toByteArray()).toAsn1().getEncoded();
    }

    public static boolean verify(byte[] bytes, byte[] signature, EcdsaKey key) {
        EcdsaSignature parsed = EcdsaSignature.fromAsn1(Asn1Element.decodeBytes(signature));
        // A signature that does not parse into r and s fails verification instead of throwing.
        if (parsed == null) {
            return false;
        }
        ECDomainParameters domain = getDomain(key.getCurve());
        ECDSASigner signer = new ECDSASigner();
        signer.init(false, new ECPublicKeyParameters(domain.getCurve().decodePoint(new ConnectionAddress(key.getPublicKey()).toBytes()), domain));
        // The result is true only if the message hashes with the stored curve's digest to a value
        // that r and s sign.
        return signer.verifySignature(hash(bytes, key.getCurve()), new BigInteger(1, parsed.getR()), new BigInteger(1, parsed.getS()));
    }
}
