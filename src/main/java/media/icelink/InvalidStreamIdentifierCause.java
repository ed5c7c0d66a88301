package media.icelink;

class InvalidStreamIdentifierCause extends RtcpPacket {
  public InvalidStreamIdentifierCause(int streamId) {
    setType(1);
    setStreamId(streamId);
  }

  private int streamId;

  @Override
  public byte[] toBytes() {
    return writeCause(this);
  }

  /**
   * The length field is always written as 8, whatever the content, though only six bytes come
   * before the padding step.
   */
  public static byte[] writeCause(InvalidStreamIdentifierCause cause) {
    ByteBuilder buffer = new ByteBuilder();
    //add the error code (always use big endian)
    buffer.append(BitSerializer.writeUInt16(cause.getType(), false));
    //add the length of the parameter
    buffer.append(BitSerializer.writeUInt16(8, false));
    buffer.append(BitSerializer.writeUInt16(cause.getStreamId(), false));
    //add padding if needed
    SctpPacket2.padPacket(buffer);
    //return the array
    return buffer.toArray();
  }

  /**
   * Reads only the stream id at offset 4 and always reports 8 bytes consumed; the length field in
   * the PDU is not read. On any failure it returns null with bytesRead 0.
   */
  public static InvalidStreamIdentifierCause parseCause(byte[] pdu, IntWriter bytesRead) {
    try
    {
      //try to parse the PDU
      int pos = 4;
      int streamId = BitSerializer.readUInt16(pdu, pos, false);
      bytesRead.setValue(8);
      Log.debug(Strings.format("SCTP Error: invalid stream identifier: {0}.", IntegerFormatter.format(streamId)));
      return new InvalidStreamIdentifierCause(streamId);
    }
    catch (Exception ex)
    {
      // something went wrong, make sure we output a zero bytesRead
      // as a result
      bytesRead.setValue(0);
      return null;
    }
  }

  //<summary>
  // Get the stream identifier associated with this error.
  //</summary>
  public int getStreamId() {
    return streamId;
  }
  public void setStreamId(int val) {
    streamId = val;
  }

}
