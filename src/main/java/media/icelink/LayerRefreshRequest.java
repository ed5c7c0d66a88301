package media.icelink;

/**
 * RTCP layer refresh request (LRR), payload-specific feedback message type 10: asks the media
 * sender to refresh a layer of a layered stream.
 */
public class LayerRefreshRequest extends PayloadFeedbackPacket
{
    public LayerRefreshRequest(DataBuffer2 buffer)
    {
        super(getFeedbackFormatValue(), buffer);
    }

    public static int getFeedbackFormatValue()
    {
        return 10;
    }
}
