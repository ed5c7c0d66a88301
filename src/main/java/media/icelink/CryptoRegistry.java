package media.icelink;

/**
 * Names the crypto provider that the key operations run on. BouncyCastle is the only one.
 */
class CryptoRegistry {

    private static final CryptoRegistry instance = new CryptoRegistry();

    public static CryptoRegistry getInstance() {
        return instance;
    }

    public CryptoProvider getProvider() {
        return CryptoProvider.BouncyCastle;
    }
}
