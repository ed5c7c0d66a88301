package media.icelink;

/**
 * Holds an ECDSA signature as its r and s values. r is stored with sign padding and returned
 * without it. s is kept exactly as given.
 */
class EcdsaSignature {
    public EcdsaSignature() {
    }

    public EcdsaSignature(byte[] r, byte[] s) {
        setR(r);
        setS(s);
    }

    // --- static methods ---

    public static EcdsaSignature fromAsn1(Asn1Element element) {
        // Returns null unless the element is a sequence of exactly two children. The children are
        // read as IntegerValue, r first and then s.
        DerSequence seq = Asn1Utils.tryCast(element, DerSequence.class);

        if (seq == null) {
            return null;
        }

        if (ArrayLengths.objectArrayLength(seq.getChildren()) != 2) {
            return null;
        }

        EcdsaSignature sig = new EcdsaSignature();
        sig.setR(((IntegerValue)seq.getChildren()[0]).getData());
        sig.setS(((IntegerValue)seq.getChildren()[1]).getData());

        return sig;
    }

    /**
     * Prepends one zero byte only when the high bit of the first byte is set, as a DER INTEGER
     * needs to stay positive. Other input comes back as the same array.
     */
    private static byte[] addSignPadding(byte[] source)
    {
        if (ArrayLengths.byteArrayLength(source) > 0 && (source[0] & 0x80) != 0)
        {
            byte[] destination = new byte[ArrayLengths.byteArrayLength(source) + 1];
            destination[0] = (byte)0;
            ByteUtils.copy(source, 0, destination, 1, ArrayLengths.byteArrayLength(source));
            return destination;
        }
        else
        {
            return source;
        }
    }

    /**
     * Drops the first byte only when the length is odd and that byte is zero, so 33 bytes starting
     * with 0 give 32.
     */
    private static byte[] removeSignPadding(byte[] source)
    {
        if (ArrayLengths.byteArrayLength(source) % 2 == 1 && source[0] == (byte)0)
        {
            return ByteUtils.copyFrom(source, 1);
        }
        else
        {
            return source;
        }
    }

    // --- private instance fields ---

    private byte[] r = null;
    private byte[] s = null;

    // --- accessors ---

    public byte[] getS() {
        return s;
    }

    public byte[] getR() {
        return removeSignPadding(r);
    }

    public void setS(byte[] value) {
        s = value;
    }

    public void setR(byte[] value) {
        r = addSignPadding(value);
    }

    // --- methods ---

    public DerSequence toAsn1() {
        // r is encoded in its stored, padded form.
        return new DerSequence(new Asn1Element[]{
            new IntegerValue(r),
            new IntegerValue(s)
        });
    }
}
