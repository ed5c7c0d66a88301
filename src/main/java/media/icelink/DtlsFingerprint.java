package media.icelink;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * A certificate fingerprint as the SDP carries it: the hash algorithm's name and the hash in
 * upper-case hex pairs joined by colons.
 */
public class DtlsFingerprint {

    private String algorithm;
    private String value;

    public DtlsFingerprint(String algorithm, String value) {
        this.algorithm = algorithm;
        this.value = value;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getValue() {
        return value;
    }

    private static Digest createDigest(String algorithm) {
        String name = Strings.toLower(algorithm);
        if (Asn1Utils.isEqual(name, HashAlgorithm.getSha256())) {
            return new SHA256Digest();
        }
        if (Asn1Utils.isEqual(name, HashAlgorithm.getSha1())) {
            return new SHA1Digest();
        }
        if (Asn1Utils.isEqual(name, HashAlgorithm.getMd5())) {
            return new MD5Digest();
        }
        if (Asn1Utils.isEqual(name, "sha-384")) {
            return new SHA384Digest();
        }
        if (Asn1Utils.isEqual(name, "sha-512")) {
            return new SHA512Digest();
        }
        throw new IllegalArgumentException("Unsupported fingerprint algorithm " + algorithm + ".");
    }

    public static DtlsFingerprint compute(String algorithm, byte[] encodedCertificate) {
        Digest digest = createDigest(algorithm);
        digest.update(encodedCertificate, 0, encodedCertificate.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            if (i > 0) {
                text.append(':');
            }
            text.append(String.format("%02X", hash[i] & 0xFF));
        }
        return new DtlsFingerprint(Strings.toLower(algorithm), text.toString());
    }

    /**
     * Whether the given DER certificate hashes to this fingerprint (hex case and colons aside).
     */
    public boolean matches(byte[] encodedCertificate) {
        DtlsFingerprint actual = compute(algorithm, encodedCertificate);
        return Asn1Utils.isEqual(normalize(actual.value), normalize(value));
    }

    private static String normalize(String text) {
        return text == null ? null : text.replace(":", "").toUpperCase();
    }
}
