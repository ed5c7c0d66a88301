package media.icelink;

/**
 * The bitrates that a video frame carries to its encoder (kbps, -1 while unknown).
 */
public class FrameDetails
{
    private int receiveBitrate = -1;
    private int sendBitrate = -1;

    public int getReceiveBitrate()
    {
        return receiveBitrate;
    }

    public int getSendBitrate()
    {
        return sendBitrate;
    }
}
