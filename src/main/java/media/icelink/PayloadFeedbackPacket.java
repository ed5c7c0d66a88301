/*
 * Base for feedback packets whose packet type is fixed at 206, and each subclass supplies the
 * format value.
 */
package media.icelink;

public abstract class PayloadFeedbackPacket extends FeedbackPacket
{

  public static int getPayloadType()
  {
    return 206;
  }

  public PayloadFeedbackPacket(int format)
  {
    super(format, getPayloadType());
  }

  public PayloadFeedbackPacket(int format, DataBuffer2 packetData)
  {
    super(format, getPayloadType(), packetData);
  }
}
