package media.icelink;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;

/**
 * A certificate for DTLS: its DER encoding and the key that it certifies. A generated one is
 * self-signed (ECDSA P-256 with SHA-256) and valid for 30 days; it is made again once it expires.
 */
public class IceCertificate {

    private static final long VALIDITY_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private static final SecureRandom random = new SecureRandom();
    private static final ArrayList<WeakReference<IceCertificate>> generatedCertificates = new ArrayList<>();

    private byte[] encoded;
    private SignatureAlgorithm key;
    private boolean generated;
    private long expires = Long.MAX_VALUE;

    public IceCertificate(byte[] encoded, SignatureAlgorithm key) {
        this.encoded = encoded;
        this.key = key;
    }

    public byte[] getEncoded() {
        return encoded;
    }

    public SignatureAlgorithm getKey() {
        return key;
    }

    /**
     * The key type of generated certificates.
     */
    public static KeyType getDefaultKeyType() {
        return KeyType.Ecdsa;
    }

    /**
     * Generates a self-signed certificate with a new key.
     */
    public static IceCertificate generate() {
        IceCertificate certificate = new IceCertificate(null, null);
        certificate.regenerate();
        synchronized (generatedCertificates) {
            generatedCertificates.removeIf(reference -> reference.get() == null);
            generatedCertificates.add(new WeakReference<>(certificate));
        }
        return certificate;
    }

    /**
     * The generated certificate that has the given fingerprint, or null where none has.
     */
    public static IceCertificate find(KeyValueEntry fingerprint) {
        synchronized (generatedCertificates) {
            for (WeakReference<IceCertificate> reference : generatedCertificates) {
                IceCertificate certificate = reference.get();
                if (certificate != null && CertificateFingerprints.matches(fingerprint, certificate.getEncoded())) {
                    return certificate;
                }
            }
        }
        return null;
    }

    /**
     * Whether this certificate was generated here (and so may be made again).
     */
    public boolean isGenerated() {
        return generated;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    /**
     * Makes a new key and a new self-signed certificate for it.
     */
    public void regenerate() {
        EcdsaKey ecKey = EcKeyOperations.generateKeyPair(EllipticCurve.P256);
        long now = System.currentTimeMillis();
        AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        X500Name name = new X500Name("CN=" + new BigInteger(64, random).toString(16));
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(new BigInteger(63, random)));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(now - 24L * 60 * 60 * 1000)));
        tbs.setEndDate(new Time(new Date(now + VALIDITY_MILLIS)));
        tbs.setSignature(signatureAlgorithm);
        byte[] point = new byte[ecKey.getPublicKey().length + 1];
        point[0] = 0x04;
        System.arraycopy(ecKey.getPublicKey(), 0, point, 1, ecKey.getPublicKey().length);
        tbs.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(
            new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, SECObjectIdentifiers.secp256r1), point));
        try {
            TBSCertificate tbsCertificate = tbs.generateTBSCertificate();
            byte[] signature = EcKeyOperations.sign(tbsCertificate.getEncoded("DER"), ecKey);
            ASN1EncodableVector certificate = new ASN1EncodableVector();
            certificate.add(tbsCertificate);
            certificate.add(signatureAlgorithm);
            certificate.add(new DERBitString(signature));
            encoded = new DERSequence(certificate).getEncoded("DER");
        } catch (java.io.IOException ex) {
            throw new RuntimeException(ex);
        }
        key = ecKey;
        generated = true;
        expires = now + VALIDITY_MILLIS;
    }

    /**
     * The fingerprint of the DER encoding under the given hash algorithm (sha-256, sha-1, md5).
     */
    public KeyValueEntry getFingerprint(String algorithm) {
        return CertificateFingerprints.compute(algorithm, encoded);
    }
}
