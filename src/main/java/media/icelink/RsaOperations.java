/*
 * Generates RSA keys with the JDK KeyPairGenerator and stores every CRT component as unsigned
 * big-endian bytes in an RsaPrivateKey. To sign or verify, it rebuilds JDK key specs from those
 * bytes. Signing rebuilds the full private CRT key, while verifying reads only the modulus and
 * public exponent of the same RsaPrivateKey. The public default and alternate methods only pick
 * SHA256withRSA or SHA1withRSA and hand off to the two private helpers. Checked JCA exceptions
 * become RuntimeException, except that a SignatureException during verify reads as false.
 */
package media.icelink;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA key generation and PKCS#1 v1.5 signatures: SHA-256 by default, SHA-1 as the alternate.
 */
class RsaOperations {

    public static RsaPrivateKey createDefault() {
        // With no size given, the modulus is 2048 bits.
        return createKey(2048);
    }

    public static RsaPrivateKey createKey(int keySize) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keySize);
            // The cast expects the generated private key to expose its CRT parts; all eight are
            // copied so that sign can later rebuild the same key from bytes alone.
            RSAPrivateCrtKey crt = (RSAPrivateCrtKey)generator.generateKeyPair().getPrivate();
            RsaPrivateKey key = new RsaPrivateKey();
            key.setModulus(unsigned(crt.getModulus()));
            key.setPublicExponent(unsigned(crt.getPublicExponent()));
            key.setPrivateExponent(unsigned(crt.getPrivateExponent()));
            key.setPrimeP(unsigned(crt.getPrimeP()));
            key.setPrimeQ(unsigned(crt.getPrimeQ()));
            key.setExponentP(unsigned(crt.getPrimeExponentP()));
            key.setExponentQ(unsigned(crt.getPrimeExponentQ()));
            key.setCoefficient(unsigned(crt.getCrtCoefficient()));
            return key;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static byte[] unsigned(BigInteger value) {
        // toByteArray is two's complement, so a value whose top bit is set, such as a 2048-bit
        // modulus, comes out with an extra leading zero byte (257 bytes); that sign byte is what
        // gets stripped here.
        return Asn1Element.stripLeadingZeros(value.toByteArray());
    }

    private static BigInteger big(byte[] value) {
        // Signum 1 reads the bytes as a positive magnitude, so a first byte of 0x80 or more does
        // not make the value negative; this undoes unsigned.
        return new BigInteger(1, value);
    }

    private static byte[] sign(String algorithm, byte[] bytes, RsaPrivateKey key) {
        try {
            // The private key is rebuilt from the stored bytes on every call; nothing is cached
            // between signatures.
            RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(big(key.getModulus()), big(key.getPublicExponent()), big(key.getPrivateExponent()),
                    big(key.getPrimeP()), big(key.getPrimeQ()), big(key.getExponentP()), big(key.getExponentQ()), big(key.getCoefficient()));
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
            signature.update(bytes);
            return signature.sign();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static boolean verify(String algorithm, byte[] bytes, byte[] signed, RsaPrivateKey key) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(big(key.getModulus()), big(key.getPublicExponent()))));
            signature.update(bytes);
            return signature.verify(signed);
        } catch (java.security.SignatureException ex) {
            return false;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static byte[] signDefault(byte[] bytes, RsaPrivateKey key) {
        return sign("SHA256withRSA", bytes, key);
    }

    public static byte[] signAlternate(byte[] bytes, RsaPrivateKey key) {
        return sign("SHA1withRSA", bytes, key);
    }

    public static boolean verifyDefault(byte[] bytes, byte[] signature, RsaPrivateKey key) {
        return verify("SHA256withRSA", bytes, signature, key);
    }

    public static boolean verifyAlternate(byte[] bytes, byte[] signature, RsaPrivateKey key) {
        return verify("SHA1withRSA", bytes, signature, key);
    }
}
