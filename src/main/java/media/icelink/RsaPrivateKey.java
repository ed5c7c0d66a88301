package media.icelink;

/**
 * Holds RSA key parts as raw byte arrays; any part may be null, and the flags below report which
 * parts are present.
 */
public class RsaPrivateKey extends SignatureAlgorithm {

    // ---------------------------------------------------------------------
    //
    // Private members.
    //
    // ---------------------------------------------------------------------

    private byte[] primeP;
    private byte[] primeQ;
    private byte[] exponentP;
    private byte[] modulus;
    private byte[] exponentQ;
    private byte[] coefficient;
    private byte[] privateExponent;
    private byte[] publicExponent;
    
    // ---------------------------------------------------------------------
    //
    // Internal methods.
    //
    // ---------------------------------------------------------------------

    /**
     * Gets a <see cref="RsaPrivateKey"/> from an ASN.1 binary representation.
     * @param key The binary representation.
     * @return The <see cref="RsaPrivateKey"/>.
     */
    public static RsaPrivateKey fromAsn1(DataBuffer2 key) {
        // Returns null when the input is not a DER sequence, has fewer than two children, or its
        // children do not parse.
        DerSequence derSeq = (DerSequence)Asn1Utils.tryCast(Asn1Element.decodeElement(key), DerSequence.class);
        
        if (derSeq != null) {
            // Eight or more children are read as a full private key.
            if (ArrayLengths.objectArrayLength(derSeq.getChildren()) >= 8) { //Looks like a private key.
                RsaPrivateKeyData privateKeyData = RsaPrivateKeyData.fromAsn1(derSeq);

                if (privateKeyData != null) {
                    RsaPrivateKey result = new RsaPrivateKey();
                    result.setModulus(privateKeyData.getModulus());
                    result.setPublicExponent(privateKeyData.getPublicExponent());
                    result.setPrivateExponent(privateKeyData.getPrivateExponent());
                    result.setPrimeP(privateKeyData.getPrime1());
                    result.setPrimeQ(privateKeyData.getPrime2());
                    result.setExponentP(privateKeyData.getExponent1());
                    result.setExponentQ(privateKeyData.getExponent2());
                    result.setCoefficient(privateKeyData.getCoefficient());
                    return result;
                }
            } else if (ArrayLengths.objectArrayLength(derSeq.getChildren()) >= 2) { //Looks like a public key.
                // Two to seven children set only the modulus and public exponent; every private
                // part stays null, so isAsymmetric returns false.
                EcdsaSignature signatureData = EcdsaSignature.fromAsn1(derSeq);

                if (signatureData != null) {
                    RsaPrivateKey result = new RsaPrivateKey();
                    result.setModulus(signatureData.getR());
                    result.setPublicExponent(signatureData.getS());
                    return result;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Gets a <see cref="RsaPrivateKey"/> from an ASN.1 binary representation.
     * @param key The binary representation.
     * @return The <see cref="RsaPrivateKey"/>.
     */
    public static RsaPrivateKey fromBytes(byte[] key) {
        return RsaPrivateKey.fromAsn1(DataBuffer2.wrap(key));
    }
    
    // ---------------------------------------------------------------------
    //
    // Overridden methods.
    //
    // ---------------------------------------------------------------------

    @Override RtpEncoding getParameters() {
        // The default encoding is one that sign and verify accept.
        return RtpEncoding.createSha256WithRsa();
    }
    
    // ---------------------------------------------------------------------
    //
    // Properties.
    //
    // ---------------------------------------------------------------------

    /**
     * <p>
     * Gets the algorithm.
     * </p>
     *
     * @return Returns the algorithm.
     */
    @Override
    public KeyType getAlgorithm() {
        return KeyType.Rsa;
    }

    /**
     * <p>
     * Gets whether or not the public and all private key components are present.
     * </p>
     *
     * @return Returns whether or not all key components are present.
     */
    @Override
    public boolean isAsymmetric() {
        // True only when the modulus and public exponent are present and all six private parts are
        // non-null.
        return isEphemeral()
                && getPrivateExponent() != null
                && getExponentQ() != null
                && getCoefficient() != null
                && getPrimeQ() != null
                && getExponentP() != null
                && getPrimeP() != null;
    }
    
    /**
     * Gets whether or not the modulus and public exponent are present.
     */
    @Override
    public boolean isEphemeral() {
        // Needs only the modulus and public exponent, so a key read from two children passes this
        // check.
        return this.getModulus() != null && this.getPublicExponent() != null;
    }
    
    @Override
    SignatureAlgorithm getCounterpart() {
        // Creates a key with this key's bit size, as given by getKeySize.
        return RsaOperations.createKey(getKeySize());
    }
    
    /**
     * Signs a number of bytes.
     * @param bytes The bytes.
     * @param hashAlgorithm The algorithm to sign the bytes with.
     */
    @Override
    byte[] sign(byte[] bytes, RtpEncoding hashAlgorithm) {
        // Only the default and alternate encodings are handled; any other value throws.
        if (RtpEncoding.identityOrEqual(hashAlgorithm, RtpEncoding.createSha256WithRsa())) {
            return RsaOperations.signDefault(bytes, this);
        } else if (RtpEncoding.identityOrEqual(hashAlgorithm, RtpEncoding.createSha1WithRsa())) {
            return RsaOperations.signAlternate(bytes, this);
        } else {
            throw new RuntimeException(new Exception("Unsupported signature algorithm."));
        }
    }
    
    @Override
    KeyInfoBuilder getSignatureData() {
        KeyInfoBuilder result = new KeyInfoBuilder();
        result.setEncoding(RtpEncoding.createRsaEncryption());
        // Encodes only the modulus and public exponent; private parts are never written here.
        result.setKeyBytes(new EcdsaSignature(this.getModulus(), this.getPublicExponent()).toAsn1().getEncoded());
        return result;
    }
    
    /**
     * Verifies a signature.
     * @param bytes The bytes.
     * @param signature The signature.
     * @param hashAlgorithm The algorithm to verify the signature with.
     */
    @Override
    boolean verify(byte[] bytes, byte[] signature, RtpEncoding hashAlgorithm) {
        // Same two encodings as sign; any other value throws instead of returning false.
        if (RtpEncoding.identityOrEqual(hashAlgorithm, RtpEncoding.createSha256WithRsa())) {
            return RsaOperations.verifyDefault(bytes, signature, this);
        } else if (RtpEncoding.identityOrEqual(hashAlgorithm, RtpEncoding.createSha1WithRsa())) {
            return RsaOperations.verifyAlternate(bytes, signature, this);
        } else {
            throw new RuntimeException(new Exception("Unsupported signature algorithm."));
        }
    }
    
    /**
     * <p>
     * Gets the prime p.
     * </p>
     *
     * @return Returns the prime p.
     */
    public byte[] getPrimeP() {
        // Getters return the stored array itself, so changes made by the caller change this key.
        return this.primeP;
    }
    
    /**
     * <p>
     * Gets the prime q.
     * </p>
     *
     * @return Returns the prime q.
     */
    public byte[] getPrimeQ() {
        return this.primeQ;
    }
    
    /**
     * <p>
     * Gets the exponent p.
     * </p>
     *
     * @return Returns the exponent p.
     */
    public byte[] getExponentP() {
        return this.exponentP;
    }
    
    /**
     * <p>
     * Gets the modulus.
     * </p>
     *
     * @return Returns the modulus.
     */
    public byte[] getModulus() {
        return this.modulus;
    }
    
    /**
     * <p>
     * Gets the exponent q.
     * </p>
     *
     * @return Returns the exponent q.
     */
    public byte[] getExponentQ() {
        return this.exponentQ;
    }
    
    /**
     * <p>
     * Gets the coefficient.
     * </p>
     *
     * @return Returns the coefficient.
     */
    public byte[] getCoefficient() {
        return this.coefficient;
    }
    
    /**
     * <p>
     * Gets the private exponent.
     * </p>
     *
     * @return Returns the private exponent.
     */
    public byte[] getPrivateExponent() {
        return this.privateExponent;
    }
    
    /**
     * <p>
     * Gets the public exponent.
     * </p>
     *
     * @return Returns the public exponent.
     */
    public byte[] getPublicExponent() {
        return this.publicExponent;
    }
    
    public int getKeySize() {
        // Counts every modulus byte, including any leading zero byte: a 256-byte modulus gives
        // 2048, and a 257-byte one gives 2056.
        return ArrayLengths.byteArrayLength(this.getModulus()) * 8;
    }

    /**
     * <p>
     * Sets the prime p.
     * </p>
     *
     * @param value The prime p.
     */
    public void setPrimeP(byte[] value) {
        // Setters store the given array by reference without copying it.
        this.primeP = value;
    }
    
    /**
     * <p>
     * Sets the prime q.
     * </p>
     *
     * @param value The prime q.
     */
    public void setPrimeQ(byte[] value) {
        this.primeQ = value;
    }
    
    /**
     * <p>
     * Sets the exponent p.
     * </p>
     *
     * @param value The exponent p.
     */
    public void setExponentP(byte[] value) {
        this.exponentP = value;
    }
    
    /**
     * <p>
     * Sets the modulus.
     * </p>
     *
     * @param value The modulus.
     */
    public void setModulus(byte[] value) {
        this.modulus = value;
    }
    
    /**
     * <p>
     * Sets the exponent q.
     * </p>
     *
     * @param value The exponent q.
     */
    public void setExponentQ(byte[] value) {
        this.exponentQ = value;
    }
    
    /**
     * <p>
     * Sets the coefficient.
     * </p>
     *
     * @param value The coefficient.
     */
    public void setCoefficient(byte[] value) {
        this.coefficient = value;
    }
    
    /**
     * <p>
     * Sets the private exponent.
     * </p>
     *
     * @param value The private exponent.
     */
    public void setPrivateExponent(byte[] value) {
        this.privateExponent = value;
    }
    
    /**
     * <p>
     * Sets the public exponent.
     * </p>
     *
     * @param value The public exponent.
     */
    public void setPublicExponent(byte[] value) {
        this.publicExponent = value;
    }

}
