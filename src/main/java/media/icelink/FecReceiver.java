package media.icelink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes RED packets (RFC 2198) apart and recovers a lost media packet from ULPFEC packets
 * (RFC 5109, level 0) carried in them. Media packets, received or recovered, go to the callback
 * as whole RTP packets.
 */
class FecReceiver
{
    private static final int rtpHeaderLength = 12;
    private static final int maxMediaPackets = 256;
    private static final int maxFecPackets = 64;

    private IdentifiedBiCallback<ReadBuffer, Boolean> callback;
    private boolean payloadAdded;
    private LinkedHashMap<Integer, byte[]> media = new LinkedHashMap<Integer, byte[]>();
    private ArrayList<byte[]> fecPackets = new ArrayList<byte[]>();

    public FecReceiver(IdentifiedBiCallback<ReadBuffer, Boolean> callback)
    {
        this.callback = callback;
    }

    /**
     * Whether the last RED packet carried a FEC packet, which takes a sequence number of its own.
     */
    public boolean wasPayloadAdded()
    {
        return payloadAdded;
    }

    /**
     * Takes the primary block of a RED packet (the RTP header, the block headers, then the blocks)
     * as an RTP packet of the block's payload type: a FEC packet is kept for processFec, a media
     * packet goes on. Redundant blocks are skipped. False if the block headers overrun the packet.
     */
    public boolean processRed(int headerLength, int sequenceNumber, byte[] packet, int length, int fecPayloadType)
    {
        payloadAdded = false;
        int offset = headerLength;
        int redundantLength = 0;
        while (offset < length && (packet[offset] & 0x80) != 0)
        {
            if (offset + 4 > length)
            {
                return false;
            }
            redundantLength += ((packet[offset + 2] & 0x03) << 8) | (packet[offset + 3] & 0xFF);
            offset += 4;
        }
        int primaryStart = offset + 1 + redundantLength;
        if (offset >= length || primaryStart > length)
        {
            return false;
        }
        int payloadType = packet[offset] & 0x7F;
        byte[] rtp = new byte[headerLength + length - primaryStart];
        System.arraycopy(packet, 0, rtp, 0, headerLength);
        System.arraycopy(packet, primaryStart, rtp, headerLength, length - primaryStart);
        rtp[1] = (byte)((rtp[1] & 0x80) | payloadType);
        if (payloadType == fecPayloadType)
        {
            fecPackets.add(rtp);
            if (fecPackets.size() > maxFecPackets)
            {
                fecPackets.remove(0);
            }
            payloadAdded = true;
        }
        else
        {
            addMedia(sequenceNumber, rtp, false);
        }
        return true;
    }

    private void addMedia(int sequenceNumber, byte[] rtp, boolean recovered)
    {
        media.put(sequenceNumber, rtp);
        if (media.size() > maxMediaPackets)
        {
            Iterator<Map.Entry<Integer, byte[]>> eldest = media.entrySet().iterator();
            eldest.next();
            eldest.remove();
        }
        ReadBuffer buffer = new ReadBuffer();
        System.arraycopy(rtp, 0, buffer.getData(), 0, rtp.length);
        buffer.setLength(rtp.length);
        callback.invoke(buffer, recovered);
    }

    private static int readShort(byte[] data, int index)
    {
        return ((data[index] & 0xFF) << 8) | (data[index + 1] & 0xFF);
    }

    /**
     * Recovers each packet that is the only one missing of those a kept FEC packet protects. A FEC
     * packet is dropped once nothing it protects is missing. False if a FEC packet is malformed.
     */
    public boolean processFec()
    {
        boolean valid = true;
        for (Iterator<byte[]> it = fecPackets.iterator(); it.hasNext(); )
        {
            byte[] fec = it.next();
            // The FEC packet's own RTP header carries the CSRC count of the RED packet.
            int fecStart = rtpHeaderLength + (fec[0] & 0x0F) * 4;
            int maskLength = fec.length > fecStart && (fec[fecStart] & 0x40) != 0 ? 6 : 2;
            int levelStart = fecStart + 10;
            if (fec.length < levelStart + 2 + maskLength)
            {
                it.remove();
                valid = false;
                continue;
            }
            int sequenceBase = readShort(fec, fecStart + 2);
            int protectionLength = readShort(fec, levelStart);
            int missing = -1;
            int missingCount = 0;
            ArrayList<byte[]> received = new ArrayList<byte[]>();
            for (int bit = 0; bit < maskLength * 8; bit++)
            {
                if ((fec[levelStart + 2 + bit / 8] & (0x80 >> (bit % 8))) != 0)
                {
                    int sequence = (sequenceBase + bit) & 0xFFFF;
                    byte[] packet = media.get(sequence);
                    if (packet == null)
                    {
                        missing = sequence;
                        missingCount++;
                    }
                    else
                    {
                        received.add(packet);
                    }
                }
            }
            if (missingCount == 1)
            {
                byte[] recovered = recover(fec, fecStart, levelStart + 2 + maskLength, protectionLength, received, missing);
                if (recovered != null)
                {
                    addMedia(missing, recovered, true);
                }
            }
            if (missingCount <= 1)
            {
                it.remove();
            }
        }
        return valid;
    }

    private static byte[] recover(byte[] fec, int fecStart, int payloadStart, int protectionLength, ArrayList<byte[]> received, int sequence)
    {
        byte[] header = new byte[10];
        System.arraycopy(fec, fecStart, header, 0, 10);
        byte[] payload = new byte[protectionLength];
        System.arraycopy(fec, payloadStart, payload, 0, Math.min(protectionLength, fec.length - payloadStart));
        for (byte[] packet : received)
        {
            header[0] ^= packet[0];
            header[1] ^= packet[1];
            for (int i = 4; i < 8; i++)
            {
                header[i] ^= packet[i];
            }
            int length = packet.length - rtpHeaderLength;
            header[8] ^= (byte)(length >> 8);
            header[9] ^= (byte)length;
            for (int i = 0; i < protectionLength && i < length; i++)
            {
                payload[i] ^= packet[rtpHeaderLength + i];
            }
        }
        int length = readShort(header, 8);
        if (length > protectionLength)
        {
            return null;
        }
        byte[] rtp = new byte[rtpHeaderLength + length];
        rtp[0] = (byte)(0x80 | (header[0] & 0x3F));
        rtp[1] = header[1];
        rtp[2] = (byte)(sequence >> 8);
        rtp[3] = (byte)sequence;
        System.arraycopy(header, 4, rtp, 4, 4);
        // The SSRC is the stream's, which the FEC packet shares.
        System.arraycopy(fec, 8, rtp, 8, 4);
        System.arraycopy(payload, 0, rtp, rtpHeaderLength, length);
        return rtp;
    }
}
