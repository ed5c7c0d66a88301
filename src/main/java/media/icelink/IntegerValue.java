/*
 * Models an ASN.1 INTEGER as big-endian two's-complement bytes. setValue picks 1, 2, 4 or 8 bytes
 * by the range the long fits, then trims the 8-byte encoding to that size. getValue8 sign-extends
 * the stored bytes back to 8 and reads them as a long. A null data array is replaced by a shared
 * one-byte array, so decodeLong can read the first byte.
 */
package media.icelink;

/**
 * An ASN.1 integer value.
 */
class IntegerValue extends Asn1Element {
  public IntegerValue() { }

  private static byte[] emptyBytes = new byte[1];

  private byte[] data;
  public byte[] getData() { return data == null ? emptyBytes : data; }
  public void setData(byte[] value) { data = value == null ? emptyBytes : value; }

  public void setValue(long val) { setData(encodeLong(val)); }

  public long getValue8() {
      return decodeLong(getData());
  }

  private static long decodeLong(byte[] str) {
    // sign-extend to 8 bytes
    byte[] padded = Asn1Element.padLeftWith(str, 8, (str[0] & (byte)0x80) == (byte)0x80 ? 0xFF : 0x00);
    return BitSerializer.readUInt64(padded, 0, false);
  }

  private static byte[] encodeLong(long val)
  {
    // Detect encoded size
    int length = 8;
    // For example, 200 exceeds Byte.MAX_VALUE but fits a short, so length is 2 and the bytes are
    // 00 C8, which keeps the sign bit clear.
    if (val <= Integer.MAX_VALUE && val >= Integer.MIN_VALUE)
    {
        if (val <= Short.MAX_VALUE && val >= Short.MIN_VALUE)
        {
            if (val <= Byte.MAX_VALUE && val >= Byte.MIN_VALUE)
            {
                length = 1;
            }
            else
            {
                length = 2;
            }
        }
        else
        {
            length = 4;
        }
    }

    // Encode int
    byte[] encoded = BitSerializer.writeUInt64(val, false);

    // Strip leading zero bits
    return Asn1Element.stripLeadingZerosWithin(encoded, length, length);
  }

  @Override
  public byte[] getContent() { return getData(); }

  @Override
  public void measure(IntWriter tag, IntWriter tagCls, BoolWriter isPrimitive, BoolWriter isIndefinite)
  {
      // Reports tag 2 in class 0 with a definite length.
      tag.setValue(2); tagCls.setValue(0); isPrimitive.setValue(false); isIndefinite.setValue(false);
  }

  public static IntegerValue fromBytes(byte[] bytes) { return new IntegerValue(bytes); }

  public IntegerValue(long value) { setValue(value); }
  public IntegerValue(byte[] data) { setData(data); }
}
