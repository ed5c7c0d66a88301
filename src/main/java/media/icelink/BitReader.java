package media.icelink;

/**
 * Reads fields of any bit width, most significant bit first, from the start of a data buffer.
 * The method names are the ones that the VP9 descriptor parser uses for each field width.
 */
public class BitReader {

    private final DataBuffer2 buffer;
    private int bitPosition;

    public BitReader(DataBuffer2 buffer) {
        this.buffer = buffer;
    }

    public DataBuffer2 getBuffer() {
        return this.buffer;
    }

    /**
     * Gets the number of bytes that the fields read so far take, counting a started byte.
     */
    public int getOffset() {
        return (this.bitPosition + 7) / 8;
    }

    /**
     * Reads a field of the given number of bits.
     *
     * @throws IndexOutOfBoundsException if the field runs past the end of the buffer.
     */
    public int read(int bitCount) {
        if (this.bitPosition + bitCount > this.buffer.getLength() * 8) {
            throw new IndexOutOfBoundsException("Cannot read " + bitCount + " bits past the end of the buffer.");
        }
        int value = 0;
        for (int i = 0; i < bitCount; i++) {
            value = (value << 1) | (this.buffer.isSet(this.bitPosition / 8, this.bitPosition % 8) ? 1 : 0);
            this.bitPosition++;
        }
        return value;
    }

    /** Reads 1 bit. */
    public boolean readBit() { return this.read(1) == 1; }

    /** Reads 2 bits. */
    public int readBits() { return this.read(2); }

    /** Skips 2 bits. */
    public void skipBits() { this.read(2); }

    /** Reads 3 bits. */
    public int readVarint() { return this.read(3); }

    /** Reads 7 bits. */
    public int readUnsignedShort() { return this.read(7); }

    /** Reads 8 bits. */
    public int readCount() { return this.read(8); }

    /** Reads 15 bits. */
    public int readUnsignedByte() { return this.read(15); }

    /** Skips 16 bits. */
    public void skipByte() { this.read(16); }
}
