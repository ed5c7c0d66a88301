/*
 * Buffer transform that hashes each buffer with MD5, SHA-1 or SHA-256 through
 * java.security.MessageDigest and returns the digest wrapped as a new buffer.
 */
package media.icelink;

/**
 * Message digest transform.
 */
public class MessageDigestTransform extends BufferTransform {
    // --- private instance fields ---

    private java.security.MessageDigest messageDigest;

    // --- overrides ---

    @Override
    protected DataBuffer2 processBuffer(DataBuffer2 buffer) {
        messageDigest.update(buffer.getBuffer(), buffer.getOffset(), buffer.getLength());
        // digest() finishes the hash and resets the engine, so each buffer is hashed on its own
        // rather than accumulated across calls, and flush has nothing to emit.
        return DataBuffer2.wrap(messageDigest.digest());
    }

    @Override
    protected void flush() {

    }

    // --- constructors ---

    /**
     * Initializes a new instance message digest transform.
     *
     * @param hashType The hash type.
     */
    public MessageDigestTransform(HashType hashType) {
        super(hashType);

        try {
            final String algorithm;

            // Parse algorithm
            switch (hashType) {
                // Maps the hash type to its JCA algorithm name. Any other type, or a provider that
                // lacks the algorithm, surfaces from the constructor as a RuntimeException.
                case Md5:
                    algorithm = "MD5";
                    break;
                case Sha1:
                    algorithm = "SHA-1";
                    break;
                case Sha256:
                    algorithm = "SHA-256";
                    break;
                default:
                    throw new java.lang.Exception("Unrecognized hash type.");
            }

            // Create engine
            messageDigest = java.security.MessageDigest.getInstance(algorithm);
        } catch (Exception ex) {
            throw new RuntimeException( ex );
        }
    }
}
