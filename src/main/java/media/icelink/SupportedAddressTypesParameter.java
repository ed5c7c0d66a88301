/*
 * Serializes and parses an SCTP parameter that lists supported address types as 16-bit big-endian
 * values. writeAddressTypes writes type 12, a length of 4 plus 2 per entry, the entries and then
 * padding. parse reads the entries back and reports through bytesRead the declared length plus
 * padding. If reading fails, it reports 0 and returns null.
 */
package media.icelink;

class SupportedAddressTypesParameter extends SctpParameter {

  public SupportedAddressTypesParameter(int[] addressTypes) {
    setFlags(12);
    setAddressTypes(addressTypes);
  }

  private int[] addressTypes;

  public static byte[] writeAddressTypes(SupportedAddressTypesParameter parameter) {
    ByteBuilder sw = new ByteBuilder();
    // Writes the literal 12 rather than getFlags, so the output type stays 12 even if the flags
    // are changed.
    sw.append(BitSerializer.writeUInt16(12, false));
    // For example, two address types give a length of 4 + 2*2 = 8; the padding is not counted.
    sw.append(BitSerializer.writeUInt16(4 + (ArrayLengths.intArrayLength(parameter.getAddressTypes()) * 2), false));
    for (int i = 0; i < ArrayLengths.intArrayLength(parameter.getAddressTypes()); i++) {
        sw.append(BitSerializer.writeUInt16(parameter.getAddressTypes()[i], false));
    }
    // padding
    SctpPacket2.padPacket(sw);
      return sw.toArray();
  }

  public static SupportedAddressTypesParameter parse(byte[] pdu, IntWriter bytesRead) {
    try
    {
      //try to parse the PDU
      int pos = 2;
      int length = BitSerializer.readUInt16(pdu, pos, false);
      pos += 2;
      // Integer division drops an odd trailing byte. A declared length of 2 or less gives a
      // negative count, whose allocation throws into the catch.
      int n = (length - 4) / 2;
      int[] addresses = new int[n];
      for (int i = 0; i <= n - 1; i++)
      {
        addresses[i] = BitSerializer.readUInt16(pdu, pos, false);
        pos += 2;
      }
      // bytesRead is based on the declared length, not on how far pos advanced, so an odd trailing
      // byte is still counted as consumed.
      length = BitSerializer.readUInt16(pdu, 2, false);
      int padding = SctpPacket2.paddingFor(length);
      bytesRead.setValue(length + padding);
      return new SupportedAddressTypesParameter(addresses);
    }
    catch (Exception ex)
    {
      Log.debug("Could not read SupportedAddressTypesChunkParameter.");
      // something went wrong, make sure we output a zero bytesRead
      // as a result
      bytesRead.setValue(0);
      return null;
    }
  }

  //<summary>
  // Get the address types associated with this parameter.
  //</summary>
  public int[] getAddressTypes() {
    return addressTypes;
  }
  public void setAddressTypes(int[] value) {
    addressTypes = value;
  }

  @Override
  public byte[] toBytes() {
    return writeAddressTypes(this);
  }
}
