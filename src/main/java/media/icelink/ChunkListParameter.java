/*
 * Serializes and parses an SCTP parameter that carries a raw list of chunk-type bytes. toBytes
 * delegates to writeChunkList, which writes the flags word, a length, the data and then padding.
 * parse reads that layout back and reports through bytesRead how many bytes it consumed, padding
 * included, or zero with a null result on failure.
 */
package media.icelink;

class ChunkListParameter extends SctpParameter 
{
    public ChunkListParameter(byte[] chunkTypes) { 
        setFlags(32771);
        setData(chunkTypes);
    }

    private byte[] data;

    @Override
    public byte[] toBytes() {
        return writeChunkList(this);
    }

    public static byte[] writeChunkList(ChunkListParameter chunk) {
        ByteBuilder sw = new ByteBuilder();
        sw.append(BitSerializer.writeUInt16(chunk.getFlags(), false));
        // The length counts the 4-byte header plus the data but not the padding added afterwards;
        // for example, three chunk types give 4 + 3 = 7.
        sw.append(BitSerializer.writeUInt16(4 + ArrayLengths.byteArrayLength(chunk.getData()), false));
        sw.append(chunk.getData());
        // padding
        SctpPacket2.padPacket(sw);
        return sw.toArray();
    }

    public static ChunkListParameter parse(byte[] pdu, IntWriter bytesRead) {
        try {
          //try to parse the PDU
          int pos = 2;
          // Starts at offset 2, so the type and flags word is skipped unchecked; the constructor
          // sets its own flags instead.
          int length = BitSerializer.readUInt16(pdu, pos, false);
          pos += 2;
          // A declared length below 4 makes the array size negative, which throws into the catch
          // and yields null with bytesRead 0.
          int dataLength = length - 4;
          byte[] data = new byte[dataLength];
          ByteUtils.copy(pdu, pos, data, 0, ArrayLengths.byteArrayLength(data));
          pos += dataLength;
          // Padding is added to bytesRead so a caller can step straight to the next parameter.
          int padding = SctpPacket2.paddingFor(pos);
          bytesRead.setValue(pos + padding);
          return new ChunkListParameter(data);
        }
        catch (Exception ex)
        {
          Log.debug("Could not read ChunkListChunkParameter.");
          // something went wrong, make sure we output a zero bytesRead
          // as a result
          bytesRead.setValue(0);
          return null;
        }
    }

    ///<summary>
    /// Get the data associated with this parameter.
    ///</summary>
    public byte[] getData() {
      return data;
    }
    public void setData(byte[] value) {
      data = value;
    }

}
