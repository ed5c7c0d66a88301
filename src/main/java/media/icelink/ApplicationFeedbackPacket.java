package media.icelink;

/**
 * RTCP application layer feedback (RFC 4585 6.4), payload-specific feedback message type 15: its
 * payload is the application's own message.
 */
public class ApplicationFeedbackPacket extends PayloadFeedbackPacket
{
    public ApplicationFeedbackPacket(DataBuffer2 buffer)
    {
        super(getFeedbackFormatValue(), buffer);
    }

    public static int getFeedbackFormatValue()
    {
        return 15;
    }
}
