/*
 * Checks key and certificate handling against DER: EC and RSA keys written out and read back,
 * ECDSA and RSA signatures checked by the JDK, and single DER elements encoded and decoded. Keys
 * come from EcKeyAgreement or the JDK generator, are encoded through getSignatureData, and are
 * read back through Asn1Element.decodeBytes with KeyInfoBuilder or RsaPrivateKey.fromBytes.
 * BouncyCastle builds a PKCS#1 key and a signed certificate as outside input. Malformed or
 * wrong-typed input is expected to give null, not an exception.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.junit.Test;

public class KeysTest {

    @Test
    public void ecKeyWrittenToDerAndReadBackVerifiesItsSignature() {
        // The key's signature data encodes as a DER SEQUENCE, tag 0x30, and is read back through
        // the certificate key-info path.
        EcdsaKey key = EcKeyAgreement.generateKeyPair(EllipticCurve.P256);
        byte[] der = key.getSignatureData().toElement().getEncoded();
        assertEquals(0x30, der[0] & 0xff);

        SignatureAlgorithm read = SignatureAlgorithm.fromCertificate(KeyInfoBuilder.fromElement(Asn1Element.decodeBytes(der)));
        EcdsaKey publicOnly = (EcdsaKey) read;
        assertEquals(EllipticCurve.P256, publicOnly.getCurve());
        assertArrayEquals(key.getPublicKey(), publicOnly.getPublicKey());
        // The key read back reports false here, as the public-only RSA key does further down,
        // while the generated key keeps signing.
        assertFalse(publicOnly.isAsymmetric());

        byte[] data = "hello dtls".getBytes();
        byte[] signature = key.sign(data, RtpEncoding.createEcdsaSha256());
        assertTrue(publicOnly.verify(data, signature, RtpEncoding.createEcdsaSha256()));
        // Flipping one bit of the signed data has to make the same signature fail.
        data[0] ^= 1;
        assertFalse(publicOnly.verify(data, signature, RtpEncoding.createEcdsaSha256()));
        // Signing with the P-384 encoding on a P-256 key has to throw; if it returns, the test
        // fails.
        try {
            key.sign(data, RtpEncoding.createEcdsaSha384());
            fail("a P-256 key must not sign with the P-384 encoding");
        } catch (RuntimeException expected) {
        }
    }

    /**
     * The signature data's DER is an X.509 SubjectPublicKeyInfo, which is the form the JDK's
     * X509EncodedKeySpec takes.
     */
    private static PublicKey jdkKey(EcdsaKey key) throws Exception {
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(key.getSignatureData().toElement().getEncoded()));
    }

    @Test
    public void ecdsaSignaturesAreDerThatTheJdkAccepts() throws Exception {
        EcdsaKey key = EcKeyAgreement.generateKeyPair(EllipticCurve.P256);
        Signature check = Signature.getInstance("SHA256withECDSA");
        check.initVerify(jdkKey(key));
        // DER puts a zero before r or s only when its high bit is set; 32 signatures meet both cases
        // all but certainly.
        for (int i = 0; i < 32; i++) {
            byte[] data = { (byte) i };
            // Signature.verify resets the JDK object, so each pass checks only its own one-byte
            // message against that message's signature.
            check.update(data);
            assertTrue(check.verify(key.sign(data, RtpEncoding.createEcdsaSha256())));
        }
    }

    @Test
    public void p384KeyWhoseCurveOidHasAZeroArcIsWrittenAsTheJdkReadsIt() throws Exception {
        EcdsaKey key = EcKeyAgreement.generateKeyPair(EllipticCurve.P384);
        // secp384r1 is 1.3.132.0.34, in DER 06 05 2B 81 04 00 22.
        assertTrue(java.util.HexFormat.of().formatHex(key.getSignatureData().toElement().getEncoded()).contains("06052b81040022"));
        ECPublicKey jdk = (ECPublicKey) jdkKey(key);
        // Bytes 48 to 95 of the public key equal the JDK's affine Y, so for P-384 the key holds
        // two 48-byte coordinates with Y second.
        assertEquals(new BigInteger(1, java.util.Arrays.copyOfRange(key.getPublicKey(), 48, 96)), jdk.getW().getAffineY());
    }

    @Test
    public void rsaPrivateKeyReadFromPkcs1Der() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPrivateCrtKey jdk = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        // The JDK gives PKCS#8; BouncyCastle unwraps it to the bare PKCS#1 RSAPrivateKey DER that
        // fromBytes is fed.
        byte[] pkcs1 = PrivateKeyInfo.getInstance(jdk.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();

        RsaPrivateKey key = RsaPrivateKey.fromBytes(pkcs1);
        assertTrue(key.isAsymmetric());
        assertEquals(1024, key.getKeySize());
        // The certificate bytes are empty; only the key is used to build BouncyCastle CRT
        // parameters, whose primes and exponents must match the JDK's.
        RSAPrivateCrtKeyParameters params = (RSAPrivateCrtKeyParameters) TlsCredentialHelper.getRsaPrivateKey(new IceCertificate(new byte[0], key));
        assertEquals(jdk.getPrimeP(), params.getP());
        assertEquals(jdk.getPrimeQ(), params.getQ());
        assertEquals(jdk.getPrimeExponentP(), params.getDP());
        assertEquals(jdk.getCrtCoefficient(), params.getQInv());

        byte[] data = "certificate".getBytes();
        // The JDK checks the signature against a public key built from the modulus and exponent
        // alone.
        byte[] signature = key.sign(data, RtpEncoding.createSha256WithRsa());
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(java.security.KeyFactory.getInstance("RSA").generatePublic(
                new java.security.spec.RSAPublicKeySpec(jdk.getModulus(), jdk.getPublicExponent())));
        check.update(data);
        assertTrue(check.verify(signature));

        // The public part alone, as the key writes it, reads back as a public-only key.
        RsaPrivateKey publicOnly = RsaPrivateKey.fromBytes(key.getSignatureData().getKeyBytes());
        assertEquals(jdk.getModulus(), new BigInteger(1, publicOnly.getModulus()));
        assertFalse(publicOnly.isAsymmetric());
        assertTrue(publicOnly.verify(data, signature, RtpEncoding.createSha256WithRsa()));
        // A signature made with SHA-256 must not pass under the SHA-1 encoding.
        assertFalse(publicOnly.verify(data, signature, RtpEncoding.createSha1WithRsa()));
    }

    @Test
    public void derElementsRoundTripAndBadInputGivesNull() {
        // The sequence holds an OID, a negative integer, text with a non-ASCII character and a
        // boolean, one of each element type.
        DerSequence sequence = new DerSequence(new Asn1Element[] {
                new Asn1LongArray(new long[] { 1, 2, 840, 10045, 2, 1 }),
                new IntegerValue(-2L),
                new TextAttribute("caf\u00e9"),
                new FlagParameter(true) });
        byte[] der = sequence.getEncoded();
        // OID 1.2.840.10045.2.1 (id-ecPublicKey) has this well-known encoding.
        assertArrayEquals(new byte[] { 6, 7, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 2, 1 },
                java.util.Arrays.copyOfRange(der, 2, 11));

        DerSequence read = (DerSequence) Asn1Element.decodeBytes(der);
        assertArrayEquals(new long[] { 1, 2, 840, 10045, 2, 1 }, ((Asn1LongArray) read.getChildren()[0]).getValues());
        assertEquals(-2L, ((IntegerValue) read.getChildren()[1]).getValue8());
        assertEquals("caf\u00e9", ((TextAttribute) read.getChildren()[2]).getValue2());
        // Each child decodes to the value it was built from, and encoding again gives the same
        // bytes.
        assertArrayEquals(der, read.getEncoded());

        // A length that runs past the end of the input is refused.
        assertNull(Asn1Element.decodeBytes(new byte[] { 0x30, 0x05, 0x02, 0x01 }));
        // A lone INTEGER is not an RSA key structure, so fromBytes gives null.
        assertNull(RsaPrivateKey.fromBytes(new IntegerValue(5L).getEncoded()));
    }

    @Test
    public void certificateReadFromDerIsWrittenBackTheSameAndItsSignatureChecks() throws Exception {
        EcdsaKey key = EcKeyAgreement.generateKeyPair(EllipticCurve.P256);
        org.bouncycastle.asn1.x509.V3TBSCertificateGenerator tbs = new org.bouncycastle.asn1.x509.V3TBSCertificateGenerator();
        // Names are written back as PrintableString, so the test's name is one.
        org.bouncycastle.asn1.x500.X500Name name = new org.bouncycastle.asn1.x500.X500Name(new org.bouncycastle.asn1.x500.RDN[] {
                new org.bouncycastle.asn1.x500.RDN(org.bouncycastle.asn1.x500.style.BCStyle.CN, new org.bouncycastle.asn1.DERPrintableString("media")) });
        // The TBS certificate is built with BouncyCastle and signed with the test key, so the
        // certificate parsed below is outside input.
        tbs.setSerialNumber(new org.bouncycastle.asn1.ASN1Integer(4242));
        tbs.setSignature(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.x9.X9ObjectIdentifiers.ecdsa_with_SHA256));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new org.bouncycastle.asn1.x509.Time(new java.util.Date(1700000000000L)));
        tbs.setEndDate(new org.bouncycastle.asn1.x509.Time(new java.util.Date(1800000000000L)));
        tbs.setSubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(key.getSignatureData().toElement().getEncoded()));
        byte[] tbsDer = tbs.generateTBSCertificate().getEncoded();
        byte[] signature = key.sign(tbsDer, RtpEncoding.createEcdsaSha256());
        // A certificate is a SEQUENCE of the TBS part, the signature algorithm and the signature
        // as a BIT STRING.
        byte[] der = new org.bouncycastle.asn1.DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
                org.bouncycastle.asn1.ASN1Primitive.fromByteArray(tbsDer),
                new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.x9.X9ObjectIdentifiers.ecdsa_with_SHA256),
                new org.bouncycastle.asn1.DERBitString(signature) }).getEncoded();

        KeyMaterial certificate = KeyMaterial.parse(Asn1Element.decodeBytes(der));
        // Parsing and writing back has to give the exact input bytes.
        assertArrayEquals(der, certificate.toAsn1().getEncoded());
        assertTrue(RtpEncoding.identityOrEqual(RtpEncoding.createEcdsaSha256(), certificate.getParameters()));
        // The check passes only if getKeyInfo encodes back to the signed TBS bytes and getKeyData
        // returns the signature.
        assertTrue(key.verify(certificate.getKeyInfo().toAsn1().getEncoded(), certificate.getKeyData(), certificate.getParameters()));
        // A bare INTEGER is not a certificate, so parse gives null.
        assertNull(KeyMaterial.parse(new IntegerValue(1L)));
    }
}
