/*
 * Represents the SDES repaired RTP stream id header extension as a text element under the one-byte
 * profile, leaving encoding and decoding to TextParameter.
 */
package media.icelink;

class SdesRepairedStreamId extends TextParameter {
    public static SdesRepairedStreamId read(DataBuffer2 data, int index, IntWriter chunkReadLength) {
        // These holders are out-parameters for TextParameter.decode; any it leaves unset give the
        // result id 0 and null text.
        IntWriter id = new IntWriter(0);
        ValueHolder2<byte[]> value = new ValueHolder2<byte[]>(null);

        TextParameter.decode(data,
                             index,
                             chunkReadLength,
                             id,
                             value);

        return new SdesRepairedStreamId(id.getValue(), value.getValue());
    }

    public SdesRepairedStreamId(int id, byte[] text)
    {
        super(Packet.SdesRepairedRtpStreamId,
              HeaderExtensionType.OneByte,
              id,
              text);
    }

    public SdesRepairedStreamId(String text)
    {
        super(Packet.SdesRepairedRtpStreamId,
              HeaderExtensionType.OneByte,
              text);
    }
}
