package media.icelink;

/**
 * The DATA_CHANNEL_ACK message of the data channel establishment protocol: the single byte 0x02.
 */
class DataChannelAck extends DataChannelBase {

    public DataChannelAck() {
        super();
        super.setChannelType(2);
    }

    public byte[] toBytes() {
        return new byte[] { (byte) getChannelType() };
    }

    public static DataChannelAck parse(DataBuffer2 buffer) {
        // Only the type byte is read, and DataChannelBase.parse has checked it already.
        return new DataChannelAck();
    }
}
