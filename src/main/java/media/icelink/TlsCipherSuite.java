package media.icelink;

/**
 * The TLS cipher suites that DTLS may negotiate.
 */
public enum TlsCipherSuite {
    RsaAes128Sha,
    EcdheRsaAes128Sha,
    EcdheEcdsaAes128Sha,
    RsaAes128GcmSha256,
    EcdheRsaAes128GcmSha256,
    EcdheEcdsaAes128GcmSha256,
    RsaAes128CbcSha256,
    EcdheRsaAes128CbcSha256,
    EcdheEcdsaAes128CbcSha256
}
