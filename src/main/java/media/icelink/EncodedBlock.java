package media.icelink;

/**
 * Holds a flag, a digest, an index list and a payload. Arrays are kept by reference, and the
 * setters are package-private.
 */
class EncodedBlock {

    // ---------------------------------------------------------------------
    //
    // Constructors.
    //
    // ---------------------------------------------------------------------

    public EncodedBlock(boolean critical, byte[] digest, int[] indexes, byte[] payload) {
        // Goes through the setters, so any check added to a setter also applies at construction.
        setCritical(critical);
        setDigest(digest);
        setIndexes(indexes);
        setPayload(payload);
    }

    // ---------------------------------------------------------------------
    //
    // Private members.
    //
    // ---------------------------------------------------------------------

    private boolean critical;
    private byte[] payload;
    private int[] indexes;
    private byte[] digest;

    // ---------------------------------------------------------------------
    //
    // Properties.
    //
    // ---------------------------------------------------------------------

    /**
     * <p>
     * Gets whether or not the block is critical.
     * </p>
     *
     * @return Returns whether or not the block is critical.
     */
    public boolean isCritical() {
        return critical;
    }

    /**
     * <p>
     * Gets the payload.
     * </p>
     *
     * @return Returns the payload.
     */
    public byte[] getPayload() {
        // Returns the stored array, so changes made by the caller change this block.
        return payload;
    }

    /**
     * <p>
     * Gets the indexes.
     * </p>
     *
     * @return Returns the indexes.
     */
    public int[] getIndexes() {
        return indexes;
    }

    /**
     * <p>
     * Gets the digest.
     * </p>
     *
     * @return Returns the digest.
     */
    public byte[] getDigest() {
        return digest;
    }

    /**
     * <p>
     * Sets whether or not the block is critical.
     * </p>
     *
     * @param value Whether or not the block is critical.
     */
    void setCritical(boolean value) {
        critical = value;
    }

    /**
     * <p>
     * Sets the payload.
     * </p>
     *
     * @param value The payload.
     */
    void setPayload(byte[] value) {
        payload = value;
    }

    /**
     * <p>
     * Sets the indexes.
     * </p>
     *
     * @param value The indexes.
     */
    void setIndexes(int[] value) {
        indexes = value;
    }

    /**
     * <p>
     * Sets the digest.
     * </p>
     *
     * @param value The digest.
     */
    void setDigest(byte[] value) {
        digest = value;
    }
}
