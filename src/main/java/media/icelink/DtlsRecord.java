/*
 * Splits a byte buffer into DTLS records and keeps each record's header fields, its payload and
 * its raw bytes. parse reads one record at a given offset and reports through the IntWriter where
 * the next record starts. parseAll calls parse repeatedly from offset zero until it returns null.
 * For handshake records the first payload byte is kept as the handshake type, otherwise -1, and
 * toString uses that value to add a handshake description.
 */
package media.icelink;

import java.util.ArrayList;

class DtlsRecord
{
    private int contentType;

    private int epoch;

    private int handshakeType;

    private int length;

    private DataBuffer2 payload;

    private DataBuffer2 rawRecord;

    private long sequenceNumber;

    public DtlsRecord()
    {
    }

    /**
     * Returns null without reading any fields when fewer than a full header or a full record
     * remain, and writes the unchanged offset back, so a caller can resume at the same position
     * once more bytes arrive. Example: a 30-byte buffer at offset 0 with a length field of 10
     * gives a 23-byte record and bufferOffset 23; the next call at 23 needs 36 bytes and returns
     * null.
     */
    public static DtlsRecord parse(DataBuffer2 buffer, int offset, IntWriter bufferOffset)
    {
        // a record header is 13 bytes long
        if (buffer.getLength() < offset + 13)
        {
            bufferOffset.setValue(offset);
            return null;
        }

        // The total record size is the 13-byte header plus the payload length stored in the two
        // bytes at offset + 11.
        int length = 13 + buffer.readShort(offset + 11);
        if (buffer.getLength() < offset + length)
        {
            bufferOffset.setValue(offset);
            return null;
        }

        DtlsRecord record = new DtlsRecord();
        // The raw record spans header and payload. Each checked read below advances offsetWriter,
        // and its value is copied back into offset before the next read.
        record.setRawRecord(buffer.slice(offset, length));

        IntWriter offsetWriter = new IntWriter(offset);

        int contentTypeValue = buffer.readUnsignedByteChecked(offset, offsetWriter);
        offset = offsetWriter.getValue();
        record.setContentType(contentTypeValue);

        offsetWriter.setValue(offset);
        int versionTypeValue = buffer.readUnsignedByteChecked(offset, offsetWriter);
        offset = offsetWriter.getValue();
        record.setVersion(versionTypeValue);

        offsetWriter.setValue(offset);
        int reservedTypeValue = buffer.readUnsignedByteChecked(offset, offsetWriter);
        offset = offsetWriter.getValue();
        record.setReserved(reservedTypeValue);

        offsetWriter.setValue(offset);
        int epochTypeValue = buffer.readShortChecked(offset, offsetWriter);
        offset = offsetWriter.getValue();
        record.setEpoch(epochTypeValue);

        offsetWriter.setValue(offset);
        long sequenceNumberTypeValue = buffer.readLongChecked(offset, offsetWriter);
        offset = offsetWriter.getValue();
        record.setSequenceNumber(sequenceNumberTypeValue);

        offsetWriter.setValue(offset);
        int lengthTypeValue = buffer.readShortChecked(offset, offsetWriter);
        offset = offsetWriter.getValue();
        record.setLength(lengthTypeValue);

        // The payload starts right after the header and is sized by the parsed length field, so
        // offset then points at the start of the next record.
        record.setPayload(buffer.slice(offset, record.getLength()));
        offset+= record.getLength();

        if (record.getContentType() == TlsContentType.getHandshake())
        {
            DataBuffer2 payload = record.getPayload();
            offsetWriter.setValue(0);
            int handshakeTypeValue = payload.readUnsignedByteChecked(0, offsetWriter);
            offsetWriter.getValue();
            record.setHandshakeType(handshakeTypeValue);
        }
        else
        {
            record.setHandshakeType(-1);
        }

        bufferOffset.setValue(offset);
        return record;
    }

    /**
     * Collects records until parse returns null. An empty buffer yields an empty array, and bytes
     * after the last complete record are left out of the result.
     */
    public static DtlsRecord[] parseAll(DataBuffer2 buffer)
    {
        ArrayList<DtlsRecord> records = new ArrayList<DtlsRecord>();
        int offset = 0;

        IntWriter offsetWriter = new IntWriter(offset);
        DtlsRecord response = DtlsRecord.parse(buffer, offset, offsetWriter);
        offset = offsetWriter.getValue();

        while (response != null)
        {
            records.add(response);
            offsetWriter.setValue(offset);
            response = DtlsRecord.parse(buffer, offset, offsetWriter);
            offset = offsetWriter.getValue();
        }
        return records.toArray(new DtlsRecord[0]);
    }

    public int getContentType()
    {
        return contentType;
    }

    public int getEpoch()
    {
        return epoch;
    }

    public int getHandshakeType()
    {
        return handshakeType;
    }

    public int getLength()
    {
        return length;
    }

    public DataBuffer2 getPayload()
    {
        return payload;
    }

    public DataBuffer2 getRawRecord()
    {
        return rawRecord;
    }

    public long getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void setContentType(int contentType)
    {
        this.contentType = contentType;
    }

    public void setEpoch(int epoch)
    {
        this.epoch = epoch;
    }

    public void setHandshakeType(int handshakeType)
    {
        this.handshakeType = handshakeType;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public void setPayload(DataBuffer2 payload)
    {
        this.payload = payload;
    }

    public void setRawRecord(DataBuffer2 rawRecord)
    {
        this.rawRecord = rawRecord;
    }

    public void setSequenceNumber(long sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    public String toString()
    {
        // Builds the content type description, adds a handshake description only for handshake
        // records, then adds the epoch, sequence number and length.
        StringBuilder builder = new StringBuilder();

        StringBuilderUtil.append(builder, TlsContentType.describe(this.getContentType()));
        if (this.getContentType() == TlsContentType.getHandshake())
        {
            StringBuilderUtil.append(builder, Format.concat(" - ", TlsHandshakeType.describe(this.getHandshakeType())));
        }

        StringBuilderUtil.append(builder, Format.concatAll(new String[] {
            " (epoch: ",
            IntegerFormatter.format(this.getEpoch()),
            "; sequence number: ",
            LongStrings.toText(this.getSequenceNumber()),
            "; length: ",
            IntegerFormatter.format(this.getLength()),
            ")"
        }));

        return builder.toString();
    }

    public void setVersion(int versionTypeValue)
    {
    }

    public void setReserved(int reservedTypeValue)
    {
    }
}
