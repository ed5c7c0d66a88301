package media.icelink;

import java.io.ByteArrayOutputStream;

/**
 * A byte array that grows as bytes are appended or inserted; the serialisers build packets with it.
 */
public class ByteBuilder {

    private byte[] bytes = new byte[0];

    public ByteBuilder() {
    }

    /**
     * Appends the given bytes.
     */
    public void append(byte[] value) {
        this.insert(this.bytes.length, value);
    }

    public void append(byte value) {
        this.append(new byte[] { value });
    }

    public void appendBytes(byte[] value) { this.append(value); }

    public void writeBytes(byte[] value) { this.append(value); }

    public void addBytes(byte[] value) { this.append(value); }

    public void write(byte[] value) { this.append(value); }

    public void writeByte(byte value) { this.append(value); }

    public void appendByte(byte value) { this.append(value); }

    public void addByte(byte value) { this.append(value); }

    /**
     * Inserts the given bytes at the given index, moving the bytes after it back.
     *
     * @throws IndexOutOfBoundsException if the index is past the end.
     */
    public void insert(int index, byte[] value) {
        if (index < 0 || index > this.bytes.length) {
            throw new IndexOutOfBoundsException("Cannot insert at " + index + " into " + this.bytes.length + " bytes.");
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream(this.bytes.length + value.length);
        stream.write(this.bytes, 0, index);
        stream.write(value, 0, value.length);
        stream.write(this.bytes, index, this.bytes.length - index);
        this.bytes = stream.toByteArray();
    }

    public void insertBytes(int index, byte[] value) { this.insert(index, value); }

    public void writeBytesAt(int index, byte[] value) { this.insert(index, value); }

    public int getLength() {
        return this.bytes.length;
    }

    /**
     * Gets a copy of the bytes.
     */
    public byte[] toArray() {
        return this.bytes.clone();
    }

    public byte[] toByteArray() { return this.toArray(); }

    public byte[] toBytes() { return this.toArray(); }
}
