/*
 * Computes SDP-style certificate fingerprints with BouncyCastle digests and compares them. compute
 * picks a digest by algorithm name, hashes the DER bytes and returns the lower-cased name with
 * colon-joined upper-case hex; matches recomputes with the fingerprint's own algorithm and
 * compares the hex texts.
 */
package media.icelink;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * Certificate fingerprints as the SDP carries them, held as {@link KeyValueEntry} (the hash
 * algorithm's name, and the hash in upper-case hex pairs joined by colons).
 */
class CertificateFingerprints {

    /**
     * The name is lower-cased first, so the match ignores case; an unknown name throws
     * IllegalArgumentException, which compute and matches pass on.
     */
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

    static KeyValueEntry compute(String algorithm, byte[] encodedCertificate) {
        Digest digest = createDigest(algorithm);
        digest.update(encodedCertificate, 0, encodedCertificate.length);
        // Sized by the digest, for example 32 bytes for SHA-256, which gives 32 hex pairs and 31
        // colons.
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            if (i > 0) {
                text.append(':');
            }
            // The mask turns each byte into 0 to 255 before formatting, so -1 prints as FF.
            text.append(String.format("%02X", hash[i] & 0xFF));
        }
        return new KeyValueEntry(Strings.toLower(algorithm), text.toString());
    }

    /**
     * Whether the given DER certificate hashes to the fingerprint (hex case and colons aside).
     */
    static boolean matches(KeyValueEntry fingerprint, byte[] encodedCertificate) {
        KeyValueEntry actual = compute(fingerprint.getName(), encodedCertificate);
        // Both sides lose their colons and are upper-cased, so "ab:cd" matches "ABCD".
        return Asn1Utils.isEqual(normalize(actual.getType()), normalize(fingerprint.getType()));
    }

    private static String normalize(String text) {
        return text == null ? null : text.replace(":", "").toUpperCase();
    }
}
