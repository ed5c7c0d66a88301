/*
 * Holds an RTP header extension element whose element type is set to Packet.Unknown, keeping its
 * id, declared data length and raw data so it can be read from a buffer and written back. The
 * one-byte profile packs the id and length minus one into the two nibbles of a single byte, while
 * the two-byte profile gives each its own byte. getSize adds that header to the data length, and
 * both read and writeBody report the same total.
 */
package media.icelink;

class RtpHeaderExtension3 extends RtpHeaderExtension {
    private int length;
    private DataBuffer2 data;

    /// Gets the size of this header extension including its header bytes.
    @Override
    public int getSize() {
        // Example: 3 data bytes under the one-byte profile give 3 + 1 = 4; under the two-byte
        // profile they give 3 + 2 = 5.
        int size = this.length;

        if (Asn1Utils.areEqual(super.getProfile(), HeaderExtensionType.OneByte)) {
            size++;
        }
        else {
            size += 2;
        }

        return size;
    }

    /// Gets the data associated with this extension header.
    public DataBuffer2 getData() {
        return this.data;
    }

    public RtpHeaderExtension3(HeaderExtensionType profile, int id, int length, DataBuffer2 data) {
        super.setElementType(Packet.Unknown);
        super.setElementId(id);
        super.setProfile(profile);
        this.length = length;
        this.data = data;
    }


    /// Writes this header extension to the specified data buffer.
    @Override
    void writeBody(DataBuffer2 d, int index, IntWriter bytesRead) {
        if (Asn1Utils.areEqual(super.getProfile(), HeaderExtensionType.OneByte)) {
            d.put4BitsAt(super.getElementId(), index, 0);
            // Stored as length minus one, so the 4-bit nibble covers data lengths 1 to 16.
            d.put4BitsAt(this.length - 1, index, 4);
        }
        else {
            d.writeByteAt(super.getElementId(),  index);
            d.writeByteAt(this.length,  index + 1);
        }

        d.append(this.getData());

        bytesRead.setValue(this.getSize());
    }


    /// Read an RTP header extension from the specified data buffer.
    public static RtpHeaderExtension3 read(DataBuffer2 d, int index, HeaderExtensionType profile,
                                          IntWriter bytesRead) {
        int headerSize = Asn1Utils.areEqual(profile, HeaderExtensionType.OneByte) ? 1 : 2;
        int elementId = Asn1Utils.areEqual(profile, HeaderExtensionType.OneByte) ? d.get4BitsAt(index, 0) : d.readUnsignedByte(index);
        // The one-byte profile adds 1 back to the nibble, mirroring writeBody; a nibble of 3 means
        // 4 data bytes.
        int elementLength = Asn1Utils.areEqual(profile, HeaderExtensionType.OneByte) ? d.get4BitsAt(index, 4) + 1 : d.readUnsignedByte(index + 1);

        RtpHeaderExtension3 hdrExt = new RtpHeaderExtension3(profile,
                                                           elementId,
                                                           elementLength,
                                                           d.slice(index + headerSize, elementLength));
        Log.debug(Format.format("RTP Header Extension processing: encountered not registered RTP extension header type {0}.",
                IntegerFormatter.format(elementId)));

        // Header plus data consumed, which matches getSize of the returned element.
        bytesRead.setValue(headerSize == 1 ? (elementLength + 1) : (elementLength + 2));

        return hdrExt;
    }
}
