package fm.icelink.h264;

import java.util.ArrayList;
import java.util.List;

import media.icelink.DataBuffer2;
import media.icelink.IntWriter;

/**
 * One H.264 RTP payload (RFC 6184): a single NAL unit, a STAP-A aggregate or an FU-A fragment.
 * Parses received payloads into NAL units and splits Annex B access units into payloads.
 */
public class H264RtpPacket {
    private final DataBuffer2 payload;
    private final int nalType;
    private final boolean start;
    private final boolean end;
    private final NalUnit[] nalUnits;

    private H264RtpPacket(DataBuffer2 payload, int nalType, boolean start, boolean end, NalUnit[] nalUnits) {
        this.payload = payload;
        this.nalType = nalType;
        this.start = start;
        this.end = end;
        this.nalUnits = nalUnits;
    }

    /**
     * Largest payload that packetize puts in one packet, as the VP8 packetizer's.
     */
    public static int getMaxPayloadSize() {
        return 1050;
    }

    public DataBuffer2 getPayload() {
        return payload;
    }

    /** The payload's type: a NAL type (1-23), 24 for STAP-A or 28 for FU-A. */
    public int getNalType() {
        return nalType;
    }

    /** Whether an FU-A fragment starts its NAL unit (single NALs and aggregates always do). */
    public boolean isStart() {
        return start;
    }

    /** Whether an FU-A fragment ends its NAL unit (single NALs and aggregates always do). */
    public boolean isEnd() {
        return end;
    }

    /**
     * The NAL units of the payload. For an FU-A fragment, one unit: the reconstructed NAL header
     * byte followed by the fragment's bytes.
     */
    public NalUnit[] getNalUnits() {
        return nalUnits;
    }

    /**
     * Parses an RTP payload; null when it is empty, malformed or of an unsupported type
     * (STAP-B, MTAP, FU-B).
     */
    public static H264RtpPacket parse(DataBuffer2 payload) {
        if (payload == null || payload.getLength() < 1) {
            return null;
        }
        int header = payload.readUnsignedByte(0);
        int type = header & 0x1F;
        if (type >= 1 && type <= 23) {
            return new H264RtpPacket(payload, type, true, true, new NalUnit[] { new NalUnit(payload) });
        }
        if (type == 24) {
            List<NalUnit> units = new ArrayList<NalUnit>();
            int offset = 1;
            while (offset < payload.getLength()) {
                if (offset + 2 > payload.getLength()) {
                    return null;
                }
                int size = payload.readShort(offset);
                if (size == 0 || offset + 2 + size > payload.getLength()) {
                    return null;
                }
                units.add(new NalUnit(payload.slice(offset + 2, size)));
                offset += 2 + size;
            }
            if (units.isEmpty()) {
                return null;
            }
            return new H264RtpPacket(payload, 24, true, true, units.toArray(new NalUnit[0]));
        }
        if (type == 28) {
            if (payload.getLength() < 2) {
                return null;
            }
            int fuHeader = payload.readUnsignedByte(1);
            byte[] nal = payload.slice(1).toArray();
            nal[0] = (byte) ((header & 0xE0) | (fuHeader & 0x1F));
            return new H264RtpPacket(payload, 28, (fuHeader & 0x80) != 0, (fuHeader & 0x40) != 0, new NalUnit[] { new NalUnit(DataBuffer2.wrap(nal)) });
        }
        return null;
    }

    /**
     * Splits an Annex B access unit into RTP payloads: in single NAL mode one payload a NAL
     * unit; in non-interleaved mode NAL units larger than getMaxPayloadSize are sent as FU-A
     * fragments. Null when the data holds no NAL unit.
     */
    public static H264RtpPacket[] packetize(DataBuffer2 data, int packetizationMode) {
        List<H264RtpPacket> packets = new ArrayList<H264RtpPacket>();
        for (NalUnit nal : splitAnnexB(data)) {
            DataBuffer2 nalData = nal.getData();
            int header = nalData.readUnsignedByte(0);
            if (packetizationMode == PacketizationMode.getSingleNalMode() || nalData.getLength() <= getMaxPayloadSize()) {
                packets.add(new H264RtpPacket(nalData, header & 0x1F, true, true, new NalUnit[] { nal }));
                continue;
            }
            int chunkSize = getMaxPayloadSize() - 2;
            for (int offset = 1; offset < nalData.getLength(); offset += chunkSize) {
                int length = Math.min(chunkSize, nalData.getLength() - offset);
                boolean first = offset == 1;
                boolean last = offset + length >= nalData.getLength();
                DataBuffer2 fragment = DataBuffer2.allocate(length + 2);
                fragment.writeByteAt((header & 0xE0) | 28, 0);
                fragment.writeByteAt((first ? 0x80 : 0) | (last ? 0x40 : 0) | (header & 0x1F), 1);
                fragment.write(nalData.slice(offset, length).toArray(), 2);
                packets.add(new H264RtpPacket(fragment, 28, first, last, null));
            }
        }
        return packets.isEmpty() ? null : packets.toArray(new H264RtpPacket[0]);
    }

    /**
     * The NAL units of Annex B data (data without a leading start code is one NAL unit).
     */
    private static List<NalUnit> splitAnnexB(DataBuffer2 data) {
        List<NalUnit> nals = new ArrayList<NalUnit>();
        int startCodeLength = H264Utils.getStartCodeLength(data, 0);
        int offset = startCodeLength > 0 ? startCodeLength : 0;
        IntWriter next = new IntWriter(0);
        while (offset < data.getLength()) {
            NalUnit nal = NalUnit.parse(data, offset, next);
            if (nal == null) {
                break;
            }
            nals.add(nal);
            int end = nal.getData().getOffset() - data.getOffset() + nal.getData().getLength();
            if (end >= data.getLength()) {
                break;
            }
            offset = end + next.getValue();
        }
        return nals;
    }
}
