package media.icelink;

import java.util.ArrayList;

/**
 * One RTCP packet of a compound packet: a slice of the compound's buffer, as long as its header's
 * length field says ((length + 1) * 4 bytes).
 */
class PacketBuffer {

    private DataBuffer2 buffer;

    public PacketBuffer(DataBuffer2 buffer) {
        this.buffer = buffer;
    }

    public DataBuffer2 getBuffer() {
        return buffer;
    }

    /**
     * Splits a compound packet into its packets. Returns null when a header is cut short or a length
     * runs past the end.
     */
    public static PacketBuffer[] fromBuffer(DataBuffer2 compound) {
        ArrayList<PacketBuffer> packets = new ArrayList<PacketBuffer>();
        int offset = 0;
        while (offset < compound.getLength()) {
            if (compound.getLength() - offset < 4) {
                return null;
            }
            int length = (compound.readShort(offset + 2) + 1) * 4;
            if (offset + length > compound.getLength()) {
                return null;
            }
            packets.add(new PacketBuffer(compound.slice(offset, length)));
            offset += length;
        }
        return packets.toArray(new PacketBuffer[0]);
    }
}
