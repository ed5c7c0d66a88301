/*
 * Lays out a fixed header followed by a run of chunks inside one DataBuffer2, and keeps the chunk
 * count in the inherited type field. One constructor copies the given chunks into a newly
 * allocated buffer. Another wraps an existing buffer and slices fixed-size chunks out of it. A
 * long value is stored right after the 4-byte header.
 */
package media.icelink;

public abstract class SctpPacket extends DataBuffer {

    //region Variables

    private Chunk[] chunks;

    //endregion

    //region Constructors

    public SctpPacket(
        int length,
        Chunk[] chunks,
        int headerLength
    ) {

        // Allocates the header length plus Chunk.getSize() bytes for each chunk.
        super(DataBuffer2.allocate(headerLength + (ArrayLengths.objectArrayLength(chunks) * Chunk.getSize())));

            super.setSize(length);
            // setChunks already records the count through setType, and the next line stores the
            // same number again.
            this.setChunks(new Chunk[ArrayLengths.objectArrayLength(chunks)]);
            this.setChunkCount(ArrayLengths.objectArrayLength(chunks));

            int index = 0;
            while (index < ArrayLengths.objectArrayLength(chunks)) {
                int chunkLength = chunks[index].getBuffer().getLength();
                // headerLength serves as the running write offset. With a header of 8 and chunks
                // of 12 and 20 bytes, the chunks land at 8 and 20, and the offset ends at 40.
                this.getChunks()[index] = new Chunk(super.getBufferRef().slice(headerLength, chunkLength));
                this.getChunks()[index].getBuffer().copyFrom(
                    chunks[index].getBuffer(), 0);
                headerLength += chunkLength;
                ++index;
            }

            // The length is the end offset minus DataBuffer.getMinLength().
            super.setLength(headerLength - DataBuffer.getMinLength());
    }

    public SctpPacket(
        int length,
        Chunk[] chunks
    ) {
        // The chunks start after the minimum DataBuffer length plus the 4-byte header.
        this(
            length,
            chunks,
            DataBuffer.getMinLength() + SctpPacket.getHeaderSize());
    }

    public SctpPacket(
        int length,
        int offset,
        DataBuffer2 buffer
    ) {
        super(buffer);
        super.setSize(length);

        // Throw exception if buffer length is less than required amount.
        if (buffer.getLength() < DataBuffer.getMinLength() + SctpPacket.getHeaderSize()) {
            throw new RuntimeException(new Exception(Strings.concat("DataBuffer must be at least ", IntegerFormatter.format(DataBuffer.getMinLength() + SctpPacket.getHeaderSize()), " bytes")));
        }

        // Read fields.
        int chunkCount = super.getBufferRef().get5BitsAt(0, 3);
        // The count comes from five bits, so it ranges from 0 to 31. It is stored as the type and
        // also sizes the array.
        this.setChunkCount(chunkCount);
        this.setChunks(new Chunk[chunkCount]);
        int index = 0;

        while (index < chunkCount)
        {
            // Each chunk is a Chunk.getSize() slice that starts at the caller's offset, not at the
            // end of the header.
            this.getChunks()[index] = new Chunk(buffer.slice(offset, Chunk.getSize()));
            offset += Chunk.getSize();

            ++index;
        }

        // The length is set from the offset just past the last chunk.
        super.setLength(offset - DataBuffer.getMinLength());
    }

    //endregion

    //region Methods

    public static int getHeaderSize() {
        return 4;
    }

    //endregion

    //region Properties

    private void setChunkCount(int value) {
        // The chunk count is stored in the inherited type field.
        super.setType(value);
    }

    public Chunk[] getChunks() {
        // A null field yields a new empty array on each call.
        return (null == this.chunks)
            ? new Chunk[0]
            : this.chunks;
    }

    public long getLongValue() {
        // Reads at offset 4, directly after the header.
        return super.getBufferRef().readLongAt(
            SctpPacket.getHeaderSize());
    }

    public void setChunks(Chunk[] value) {
        // Null becomes an empty array, so the recorded count is 0.
        if (null == value) {
            value = new Chunk[0];
        }

        this.setChunkCount(ArrayLengths.objectArrayLength(value));
        this.chunks = value;
    }

    public void setLongValue(long value) {
        super.getBufferRef().writeLongAt(
            value,
            SctpPacket.getHeaderSize());
    }

    //endregion
}
