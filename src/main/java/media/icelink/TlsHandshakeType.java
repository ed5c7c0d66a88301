package media.icelink;

/**
 * Names of the (D)TLS handshake message types.
 */
class TlsHandshakeType {
    /**
     * Any value that is not a known handshake type gives "Unknown".
     */
    public static String describe(int handshakeType) {
        switch (handshakeType) {
            case 0: return "HelloRequest";
            case 1: return "ClientHello";
            case 2: return "ServerHello";
            case 3: return "HelloVerifyRequest";
            case 4: return "NewSessionTicket";
            case 11: return "Certificate";
            case 12: return "ServerKeyExchange";
            case 13: return "CertificateRequest";
            case 14: return "ServerHelloDone";
            case 15: return "CertificateVerify";
            case 16: return "ClientKeyExchange";
            case 20: return "Finished";
            default: return "Unknown";
        }
    }
}
