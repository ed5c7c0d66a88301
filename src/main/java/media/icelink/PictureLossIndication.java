package media.icelink;

/**
 * RTCP Picture Loss Indication (PLI) packet.
 */
public class PictureLossIndication extends PayloadFeedbackPacket {

    /**
     * Initializes a new instance of a PictureLossIndication.
     */
    public PictureLossIndication() {
        super(PictureLossIndication.getFeedbackType());
    }

    /**
     * Initializes a new instance of a PictureLossIndication.
     */
    public PictureLossIndication(DataBuffer2 buffer) {
        super(PictureLossIndication.getFeedbackType(), buffer);
    }

    /**
     * Gets the type of packet.
     * @return The type of packet.
     */
    public static int getFeedbackType() {
        // PLI is feedback message type 1 among payload-specific feedback messages; both
        // constructors hand this value to the base class.
        return 1;
    }
}
