/*
 * Builds a one-byte-header RTP header extension that carries an RTP stream id from an id and raw
 * bytes, from a string, or by decoding a buffer.
 */
package media.icelink;

class RtpStreamIdExtension extends TextParameter
{
    public RtpStreamIdExtension(int id, byte[] rtpStreamId)
    {
        super(Packet.SdesRtpStreamId, HeaderExtensionType.OneByte, id, rtpStreamId);
    }

    public static RtpStreamIdExtension create(DataBuffer2 buffer, int index, IntWriter extensionLength)
    {
        // get id and data
        IntWriter id = new IntWriter(0);
        ValueHolder2<byte[]> data = new ValueHolder2<byte[]>(null);
        // decode fills the id and data holders as out-parameters and also reports the extension
        // length through extensionLength.
        TextParameter.decode(buffer, index, extensionLength, id, data);

        return new RtpStreamIdExtension(id.getValue(), data.getValue());
    }

    public RtpStreamIdExtension(String rtpStreamId)
    {
        super(Packet.SdesRtpStreamId, HeaderExtensionType.OneByte, rtpStreamId);
    }

}
