package media.icelink;

/**
 * A certificate for DTLS: its DER encoding and the key that it certifies.
 */
class IceCertificate {

    private byte[] encoded;
    private SignatureAlgorithm key;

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
}
