/*
 * Holds the nine integers of an RSA private key read from a DER sequence. Each component setter
 * except the public exponent one stores its value through padToPositive, and the matching getter
 * undoes that with stripLeadingZero. The fields therefore hold the padded form while callers read
 * back the unpadded bytes. The version is accepted but not stored.
 */
package media.icelink;

class RsaPrivateKeyData
{
    public RsaPrivateKeyData()
    {
        modulus = null;
        publicExponent = null;
        privateExponent = null;
        prime1 = null;
        prime2 = null;
        exponent1 = null;
        exponent2 = null;
        coefficient = null;

        setVersion(0);
    }

    /**
     * Returns null unless the element is a DerSequence with exactly nine children. The children
     * are then read in order: version, modulus, public exponent, private exponent, two primes, two
     * exponents and coefficient. Each child is cast to IntegerValue, so a child of another type
     * throws ClassCastException rather than returning null.
     */
    public static RsaPrivateKeyData fromAsn1(Asn1Element element)
    {
        ChildContainer seq = (DerSequence) Asn1Utils.tryCast(element, DerSequence.class);
        if (seq == null) return null;

        int seqCount = ArrayLengths.objectArrayLength(seq.getChildren());
        if (seqCount != 9) return null;

        RsaPrivateKeyData result = new RsaPrivateKeyData();
        result.setVersion((int)((IntegerValue)seq.getChildren()[0]).getValue8());
        result.setModulus(((IntegerValue)seq.getChildren()[1]).getData());
        result.setPublicExponent(((IntegerValue)seq.getChildren()[2]).getData());
        result.setPrivateExponent(((IntegerValue)seq.getChildren()[3]).getData());
        result.setPrime1(((IntegerValue)seq.getChildren()[4]).getData());
        result.setPrime2(((IntegerValue)seq.getChildren()[5]).getData());
        result.setExponent1(((IntegerValue)seq.getChildren()[6]).getData());
        result.setExponent2(((IntegerValue)seq.getChildren()[7]).getData());
        result.setCoefficient(((IntegerValue)seq.getChildren()[8]).getData());
        return result;
    }

    /**
     * Prefixes even-length arrays with one 0x00 byte and leaves odd-length arrays as they are. For
     * example, a 128-byte modulus is stored as 129 bytes with a zero first byte.
     */
    private static byte[] padToPositive(byte[] arr)
    {
        // Handle null.
        if (arr == null) return null;

        // Arrays of even length get a leading 0x00 byte.
        if (ArrayLengths.byteArrayLength(arr) % 2 == 0)
        {
            byte[] paddedArr = new byte[ArrayLengths.byteArrayLength(arr) + 1];
            paddedArr[0] = 0x00;
            ByteUtils.copy(arr, 0, paddedArr, 1, ArrayLengths.byteArrayLength(arr));
            arr = paddedArr;
        }
        return arr;
    }

    /**
     * Reverses padToPositive by dropping the first byte of an odd-length array that starts with
     * 0x00, so the stored 129-byte modulus comes back as 128 bytes. Even-length arrays, and odd
     * ones with a non-zero first byte, are returned unchanged.
     */
    private static byte[] stripLeadingZero(byte[] arr)
    {
        // Handle null.
        if (arr == null) return null;

        // The length is an odd number and the first byte is 0x00. Strip it off.
        if (ArrayLengths.byteArrayLength(arr) % 2 == 1 && arr[0] == (byte)0x00)
        {
            return ByteUtils.copyFrom(arr, 1);
        }
        else
        {
            return arr;
        }
    }

    private byte[] coefficient;
    public byte[] getCoefficient()
    {
        return stripLeadingZero(coefficient);
    }
    public void setCoefficient(byte[] value)
    {
        coefficient = padToPositive(value);
    }

    private byte[] exponent1;
    public byte[] getExponent1()
    {
        return stripLeadingZero(exponent1);
    }
    public void setExponent1(byte[] value)
    {
        exponent1 = padToPositive(value);
    }

    private byte[] exponent2;
    public byte[] getExponent2()
    {
        return stripLeadingZero(exponent2);
    }
    public void setExponent2(byte[] value)
    {
        exponent2 = padToPositive(value);
    }

    private byte[] modulus;
    public byte[] getModulus()
    {
        return stripLeadingZero(modulus);
    }
    public void setModulus(byte[] value)
    {
        modulus = padToPositive(value);
    }

    private byte[] prime1;
    public byte[] getPrime1()
    {
        return stripLeadingZero(prime1);
    }
    public void setPrime1(byte[] value)
    {
        prime1 = padToPositive(value);
    }

    private byte[] prime2;
    public byte[] getPrime2()
    {
        return stripLeadingZero(prime2);
    }
    public void setPrime2(byte[] value)
    {
        prime2 = padToPositive(value);
    }

    private byte[] privateExponent;
    public byte[] getPrivateExponent()
    {
        return stripLeadingZero(privateExponent);
    }
    public void setPrivateExponent(byte[] value)
    {
        privateExponent = padToPositive(value);
    }

    /**
     * Unlike the other components, the public exponent is stored and returned without padding or
     * stripping.
     */
    private byte[] publicExponent;
    public byte[] getPublicExponent()
    {
        return publicExponent;
    }
    public void setPublicExponent(byte[] value)
    {
        publicExponent = value;
    }

    /**
     * The value is discarded, so neither the constructor nor fromAsn1 leaves a version behind.
     */
    public void setVersion(int value)
    {
    }
}
