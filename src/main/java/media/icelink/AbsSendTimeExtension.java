package media.icelink;

/**
 * The abs-send-time header extension element: the send time as 24-bit 6.18 fixed-point seconds,
 * in the one-byte form.
 */
class AbsSendTimeExtension extends RtpHeaderExtension {
    private final long sendTime;

    public AbsSendTimeExtension(int id, long sendTime) {
        super.setElementId(id);
        super.setElementType(Packet.AbsSendTime);
        super.setProfile(HeaderExtensionType.OneByte);
        this.sendTime = sendTime & 0xFFFFFF;
    }

    /** The 24-bit send time (6 bits of seconds, 18 of fraction). */
    public long getSendTime() {
        return sendTime;
    }

    public static AbsSendTimeExtension parse(DataBuffer2 buffer, int index, IntWriter bytesRead) {
        AbsSendTimeExtension result = new AbsSendTimeExtension(buffer.get4BitsAt(index, 0), buffer.readMedium(index + 1));
        bytesRead.setValue(4);
        return result;
    }

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    void writeBody(DataBuffer2 buffer, int index, IntWriter bytesWritten) {
        buffer.put4BitsAt(super.getElementId(), index, 0);
        buffer.put4BitsAt(2, index, 4);
        buffer.writeMediumAt((int) sendTime, index + 1);
        bytesWritten.setValue(4);
    }
}
