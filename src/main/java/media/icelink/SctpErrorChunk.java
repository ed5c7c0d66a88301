/*
 * SCTP error chunk that holds a list of RtcpPacket causes; encode writes the header and causes,
 * and parse reads causes until the declared chunk length is reached.
 */
package media.icelink;

import java.util.ArrayList;

class SctpErrorChunk extends SctpChunk {

    public SctpErrorChunk(RtcpPacket[] causes) {
        super.setSkipIfUnrecognized(false);
        super.setType(ByteCodes.getError());
        setCauses(causes);
        super.setReportIfUnrecognized(false);
    }

    public static byte[] encode(SctpErrorChunk chunk) {

        ByteBuilder builder = new ByteBuilder();
        builder.writeByte((byte)chunk.getType());
        // Layout is a type byte and a reserved byte, with the 2-byte length inserted at offset 2
        // after the causes are written.
        builder.writeByte((byte)0);  //reserved

        //cause
        for (int i = 0; i < ArrayLengths.objectArrayLength(chunk.getCauses()); i++) {

            RtcpPacket cause = chunk.getCauses()[i];

            byte[] causeBytes = cause.toBytes();
            builder.writeBytes(causeBytes);
        }

        //length
        int length = builder.getLength();
        // Adds 2 for the length field itself, which is inserted after measuring; one 8-byte cause
        // gives 10 bytes so far and a length of 12.
        builder.insert(2,  BitSerializer.writeUInt16(length + 2, false));

        return builder.toArray();
    }

    /**
     * Causes start at offset 4 and are parsed until currentIndex reaches the declared length.
     */
    public static SctpErrorChunk parse(byte[] buffer, IntWriter bytesRead) {

        try {

            //Length
            int chunkLength = BitSerializer.readUInt16(buffer, 2, false);
            int currentIndex = 4;
            ArrayList<RtcpPacket> causes = new ArrayList<RtcpPacket>();

            while (currentIndex < chunkLength) {
                // bytesRead is reused as the out parameter for each cause and then overwritten
                // with the total.
                RtcpPacket causePacket = RtcpPacket.parse(buffer, currentIndex, bytesRead);
                if (causePacket == null) {
                    bytesRead.setValue(0);
                    // A failed cause returns null without logging; only exceptions reach the
                    // warning below.
                    return null;
                }
                currentIndex += bytesRead.getValue();
                causes.add(causePacket);
            }

            // The total is where parsing stopped, which can exceed chunkLength if the last cause
            // runs past it.
            bytesRead.setValue(currentIndex);

            return new SctpErrorChunk(causes.toArray(new RtcpPacket[0]));

        } catch (Exception ex) {
            
        }

        bytesRead.setValue(0);

        Log.warn("Could not parse SCTP Error chunk");

        return null;
    }

    @Override
    public byte[] toBytes() {

        return encode(this);
    }

    private RtcpPacket[] causes;

    public RtcpPacket[] getCauses() {
        return causes;
    }

    public void setCauses(RtcpPacket[] value) {
        causes = value;
    }
}
