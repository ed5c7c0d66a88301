package media.icelink;

/**
 * Represents a frame for transmitting retransmission requests based on packet IDs.
 * 
 *
 */
public class GenericNackFrame extends FeedbackPacket {

    private NackItem[] nacks;

    private void setSingleNack(NackItem value) {
        this.setNacks((value == null ? null : new NackItem[]{value}));
    }

    /**
     * Each item's bytes are copied into this frame's buffer, and the stored NackItem views that
     * slice. getNacks therefore returns frame-backed items, not the ones passed in. The buffer
     * must already have room for every item.
     */
    private void setNacks(NackItem[] value) {
        if (value == null) {
            this.nacks = null;
        }
        else {
            this.nacks = new NackItem[ArrayLengths.objectArrayLength(value)];
            // Items start right after the minimum packet length plus the header.
            int position = DataBuffer.getMinLength() + RtcpHeader.getHeaderLength();
            int nackSize = NackItem.getSize();
            for (int index = 0; index < ArrayLengths.objectArrayLength(value); index++) {
                DataBuffer2 nackBuffer = this.getDataBuffer().slice(position, nackSize);
                this.nacks[index] = new NackItem(nackBuffer);
                nackBuffer.copyFrom(value[index].toBuffer(), 0);
                position += nackSize;
            }
        }
    }

    /**
     * The generic NACK items to use with the GenericNackFrame.
     */
    public NackItem[] getNacks() {
        return this.nacks;
    }
    
    /**
     * The frame type: 1.
     */
    public static int getFrameType() {
        // FMT 1 identifies generic NACK among RTP transport-layer feedback messages.
        return 1;
    }

    /**
     * Creates a new generic NACK frame.
     */
    public GenericNackFrame() {
        super(GenericNackFrame.getFrameType());
    }

    /**
     * Creates a new generic NACK frame.
     * @param bytes Bytes to be wrapped as a frame.
     */
    public GenericNackFrame(DataBuffer2 bytes) {
        super(GenericNackFrame.getFrameType(), bytes);
        // Rejects buffers shorter than the packet minimum plus the header.
        if (bytes.getLength() < DataBuffer.getMinLength() + RtcpHeader.getHeaderLength()) {

            int minLength = DataBuffer.getMinLength();
            int headerLength = RtcpHeader.getHeaderLength();
            throw new RuntimeException(
                    new Exception(
                        Strings.concat(
                            "DataBuffer must be at least ",
                            IntegerFormatter.format(
                                (minLength + headerLength)),
                                    " bytes for a GenericNackControlFrame.")));
        }
        DataBuffer2 nackBody = super.getPayloadBuffer();
        if (nackBody != null) {
            int position = super.getHeaderLength();
            // Integer division, so any body remainder smaller than one item is ignored.
            NackItem[] nackItems = new NackItem[nackBody.getLength() / NackItem.getSize()];
            for (int i = 0; i < nackItems.length; i++) {
                nackItems[i] = new NackItem(super.getDataBuffer().slice(position, NackItem.getSize()));
                position += NackItem.getSize();
            }
            this.setNacks(nackItems);
        }
    }

    /**
     * Creates a new generic NACK frame.
     * @param nack NACK item to request retransmission.
     */
    public GenericNackFrame(NackItem nack) {

        // Allocates room for exactly one item after the fixed part. The length set afterwards
        // counts the header and the item but not the packet minimum.
        this(DataBuffer2.allocate(DataBuffer.getMinLength() + RtcpHeader.getHeaderLength() + NackItem.getSize()));
        this.setSingleNack(nack);
        super.setLength(RtcpHeader.getHeaderLength() + NackItem.getSize());
    }
    
    /**
     * Creates a new generic NACK frame.
     * @param nacks NACK items to request retransmission.
     */
    public GenericNackFrame(NackItem[] nacks) {

        // The buffer grows by one item size for each entry.
        this(
            DataBuffer2.allocate(
                DataBuffer.getMinLength()
                    + RtcpHeader.getHeaderLength()
                    + ArrayLengths.objectArrayLength(nacks) * NackItem.getSize()));
        this.setNacks(nacks);
        super.setLength(
            RtcpHeader.getHeaderLength() + ArrayLengths.objectArrayLength(nacks) * NackItem.getSize());
    }


}
