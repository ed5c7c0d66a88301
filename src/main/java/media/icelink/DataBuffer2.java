package media.icelink;

/**
 * Represents a buffer of bytes with a given default endianness.
 */
public class DataBuffer2 {

	 /**
	  * The buffer is the window [offset, offset + length) of this array. Slices and clones share
	  * the array, so writes through one are visible through the others.
	  */
	 private byte[] data;
	 private int offset;
	 private int length;
	 private boolean littleEndian;

	 private DataBuffer2() {
	 }

	/**
	 * Creates a data buffer over a new array of the given size.
	 *
	 * @param size The size in bytes.
	 * @return The data buffer.
	 */
	public static DataBuffer2 allocate(int size) { return allocate(size, false); }

	/**
	 * Creates a data buffer over a new array of the given size.
	 *
	 * @param size The size in bytes.
	 * @param littleEndian Whether the data buffer is little endian.
	 * @return The data buffer.
	 */
	public static DataBuffer2 allocate(int size, boolean littleEndian) { return wrap(new byte[size], littleEndian); }

	/**
	 * Creates a data buffer over the whole given array.
	 *
	 * @param data The array.
	 * @return The data buffer, or null if the array is null.
	 */
	public static DataBuffer2 wrap(byte[] data) { return wrap(data, 0, -1, false); }

	/**
	 * Creates a data buffer over a range of the given array.
	 *
	 * @param data The array.
	 * @param offset The offset into the array.
	 * @param length The length, or a negative value for the rest of the array.
	 * @return The data buffer, or null if the array is null or the offset negative.
	 */
	public static DataBuffer2 wrap(byte[] data, int offset, int length) { return wrap(data, offset, length, false); }

	/**
	 * Creates a data buffer over a range of the given array.
	 *
	 * @param data The array.
	 * @param offset The offset into the array.
	 * @param length The length, or a negative value for the rest of the array.
	 * @param littleEndian Whether the data buffer is little endian.
	 * @return The data buffer, or null if the array is null or the offset negative.
	 */
	public static DataBuffer2 wrap(byte[] data, int offset, int length, boolean littleEndian) {
		 // The overloads without an endianness argument create big-endian (network order) buffers.
		 if (data == null) {
			 return null;
		 }
		 if (offset < 0) {
			 return null;
		 }
		 // A negative length means the rest of the array from the offset. Example: an array of 10
		 // bytes with offset 3 gives length 7.
		 int actualLength = length < 0 ? ArrayLengths.byteArrayLength(data) - offset : length;
		 return new DataBuffer2(data, offset, actualLength, littleEndian);
	 }

	/**
	 * Creates a data buffer over the whole given array.
	 *
	 * @param data The array.
	 * @param littleEndian Whether the data buffer is little endian.
	 * @return The data buffer, or null if the array is null.
	 */
	public static DataBuffer2 wrap(byte[] data, boolean littleEndian) { return wrap(data, 0, -1, littleEndian); }

	/**
	 * Creates an empty data buffer.
	 *
	 * @return The data buffer.
	 */
	public static DataBuffer2 createEmpty() { return allocate(0, false); }

	/**
	 * Gets the byte at the given index.
	 *
	 * @param index The index.
	 */
	public int readUnsignedByte(int index) { return BitSerializer.readByte(this.getBuffer(), this.getOffset() + index); }

	/**
	 * Gets the byte at the given index.
	 *
	 * @param index The index.
	 * @param minSize Receives the minimum buffer size needed for the read.
	 */
	public int readUnsignedByteChecked(int index, IntWriter minSize) {
		 ((IntWriter) minSize).setValue(index + 1);
		 // minSize is set before the read, so the caller gets the required size even if the read
		 // throws. The size is relative to this buffer's start, not to the array.
		 return this.readUnsignedByte(index);
	 }

	/**
	 * Puts the given byte at the given index.
	 *
	 * @param value The byte to put.
	 * @param index The index.
	 * @return Whether the byte was put.
	 */
	public boolean writeByteAt(int value, int index) {
		 byte[] buffer = this.getBuffer();
		 // Only the offset is added to the index; the position is not checked against this
		 // buffer's length.
		 BitSerializer.writeByteAt(value, buffer, this.getOffset() + index);
		 return buffer != null;
	 }

	/**
	 * Puts the given byte at the given index.
	 *
	 * @return Whether the byte was put.
	 * @param value The byte to put.
	 * @param index The index.
	 * @param minSize Receives the minimum buffer size needed for the write.
	 */
	public boolean writeByteChecked(int value, int index, IntWriter minSize) {
		 ((IntWriter) minSize).setValue(index + 1);
		 return this.writeByteAt(value, index);
	 }

	/**
	 * Puts the given array of bytes at the given byte offset.
	 *
	 * @param value The array to put.
	 * @param index The byte offset.
	 */
	public void write(byte[] value, int index) {
		 write(value, 0, ArrayLengths.byteArrayLength(value), index);
	 }

	/**
	 * Puts the given range of bytes from the given
	 * array at the given byte offset.
	 *
	 * @param value The array to put.
	 * @param sourceIndex The index in the array to start at.
	 * @param byteCount The number of bytes to put.
	 * @param destIndex The index in the buffer to start at.
	 */
	public void write(byte[] value, int sourceIndex, int byteCount, int destIndex) {
		 // Only the upper end is checked against the length. Example: with length 8, destIndex 6
		 // and byteCount 3 the end would be 9 > 8, so this throws.
		 if (destIndex + byteCount > this.getLength()) {
			 throw new RuntimeException(((Exception) new Exception("Would write out of the allowed bounds for this data buffer.")));
		 }
		 ByteUtils.copy((value), (sourceIndex), (this.getBuffer()), (this.getOffset() + destIndex), (byteCount));
	 }

	/**
	 * Fills this data buffer with the given byte.
	 *
	 * @param value The byte to fill with.
	 */
	public void fill(byte value) { this.fillRange(value, 0, this.getLength()); }

	/**
	 * Fills this data buffer from the given index to its end with the given byte.
	 *
	 * @param value The byte to fill with.
	 * @param index The index to start at.
	 */
	public void fillFrom(byte value, int index) {
		 // Fills from index to the end of the window: length - index bytes.
		 ByteUtils.fillRange((this.getBuffer()), (this.getOffset() + index), (this.getLength() - index), (value));
	 }

	/**
	 * Fills the given number of bytes from the given index with the given byte.
	 *
	 * @param value The byte to fill with.
	 * @param index The index to start at.
	 * @param count The number of bytes to fill.
	 */
	public void fillRange(byte value, int index, int count) {
		 ByteUtils.fillRange((this.getBuffer()), (this.getOffset() + index), (count), (value));
	 }

	/**
	 * Gets the 16-bit integer at the given index.
	 *
	 * @param index The index.
	 */
	public int readShort(int index) { return BitSerializer.readUInt16(this.getBuffer(), this.getOffset() + index, this.isLittleEndian()); }

	/**
	 * Gets the 16-bit integer at the given index.
	 *
	 * @param index The index.
	 * @param minSize Receives the minimum buffer size needed for the read.
	 */
	public int readShortChecked(int index, IntWriter minSize) {
		 ((IntWriter) minSize).setValue(index + 2);
		 return this.readShort(index);
	 }

	/**
	 * Puts the given 16-bit integer at the given index.
	 *
	 * @param value The integer to put.
	 * @param index The index.
	 * @return Whether the integer was put.
	 */
	public boolean writeShortAt(int value, int index) { return BitSerializer.writeUInt16(value, this.isLittleEndian(), this.getBuffer(), this.getOffset() + index) != null; }

	/**
	 * Puts the given 16-bit integer at the given index.
	 *
	 * @return Whether the integer was put.
	 * @param value The integer to put.
	 * @param index The index.
	 * @param minSize Receives the minimum buffer size needed for the write.
	 */
	public boolean writeShortAtChecked(int value, int index, IntWriter minSize) {
		 ((IntWriter) minSize).setValue(index + 2);
		 return this.writeShortAt(value, index);
	 }

	/**
	 * Gets the 2-bit value at the given byte index and bit offset.
	 *
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 */
	public int get2BitsAt(int index, int bitOffset) {
		 return BitSerializer.read2Bits(this.getBuffer(), this.getOffset() + index, bitOffset);
	 }

	/**
	 * Gets the 3-bit value at the given byte index and bit offset.
	 *
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 */
	public int get3BitsAt(int index, int bitOffset) {
		 return BitSerializer.read3Bits(this.getBuffer(), this.getOffset() + index, bitOffset);
	 }

	/**
	 * Gets the 4-bit value at the given byte index and bit offset.
	 *
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 */
	public int get4BitsAt(int index, int bitOffset) {
		 return BitSerializer.read4Bits(this.getBuffer(), this.getOffset() + index, bitOffset);
	 }

	/**
	 * Gets the 5-bit value at the given byte index and bit offset.
	 *
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 */
	public int get5BitsAt(int index, int bitOffset) {
		 return BitSerializer.read5Bits(this.getBuffer(), this.getOffset() + index, bitOffset);
	 }

	/**
	 * Gets the 6-bit value at the given byte index and bit offset.
	 *
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 */
	public int get6BitsAt(int index, int bitOffset) {
		 return BitSerializer.read6Bits(this.getBuffer(), this.getOffset() + index, bitOffset);
	 }

	/**
	 * Gets the 7-bit value at the given byte index and bit offset.
	 *
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 */
	public int get7BitsAt(int index, int bitOffset) {
		 return BitSerializer.read7Bits(this.getBuffer(), this.getOffset() + index, bitOffset);
	 }

	/**
	 * Gets the 15-bit value at the given byte index and bit offset.
	 *
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 */
	public int get15BitsAt(int index, int bitOffset) {
		 return BitSerializer.read15Bits(this.getBuffer(), this.getOffset() + index, bitOffset);
	 }

	/**
	 * Gets the 18-bit value at the given byte index and bit offset.
	 *
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 */
	public int get18BitsAt(int index, int bitOffset) {
		 return BitSerializer.read18Bits(this.getBuffer(), this.getOffset() + index, bitOffset);
	 }

	/**
	 * Puts the given bit value at the given byte index and bit offset,
	 * using this data buffer's endianness.
	 *
	 * @param value The value to put.
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 * @return Whether the value was put.
	 */
	public boolean putBitsAt(int value, int index, int bitOffset) {
		 // Unlike the fixed-width putters, this one passes this buffer's endianness to the
		 // serializer.
		 return BitSerializer.write18Bits(value, bitOffset, this.isLittleEndian(), this.getBuffer(), this.getOffset() + index) != null;
	 }

	/**
	 * Puts the given 2-bit value at the given byte index and bit offset.
	 *
	 * @param value The value to put.
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 * @return Whether the value was put.
	 */
	public boolean put2BitsAt(int value, int index, int bitOffset) {
		 return BitSerializer.write2Bits(value, bitOffset, this.getBuffer(), this.getOffset() + index) != null;
	 }

	/**
	 * Puts the given 7-bit value at the given byte index and bit offset.
	 *
	 * @param value The value to put.
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 * @return Whether the value was put.
	 */
	public boolean put7BitsAt(int value, int index, int bitOffset) {
		 return BitSerializer.write7Bits(value, bitOffset, this.getBuffer(), this.getOffset() + index) != null;
	 }

	/**
	 * Puts the given 4-bit value at the given byte index and bit offset.
	 *
	 * @param value The value to put.
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 * @return Whether the value was put.
	 */
	public boolean put4BitsAt(int value, int index, int bitOffset) {
		 return BitSerializer.write4Bits(value, bitOffset, this.getBuffer(), this.getOffset() + index) != null;
	 }

	/**
	 * Puts the given 5-bit value at the given byte index and bit offset.
	 *
	 * @param value The value to put.
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 * @return Whether the value was put.
	 */
	public boolean put5BitsAt(int value, int index, int bitOffset) {
		 return BitSerializer.write5Bits(value, bitOffset, this.getBuffer(), this.getOffset() + index) != null;
	 }

	/**
	 * Puts the given 6-bit value at the given byte index and bit offset.
	 *
	 * @param value The value to put.
	 * @param index The byte index.
	 * @param bitOffset The bit offset.
	 * @return Whether the value was put.
	 */
	public boolean put6BitsAt(int value, int index, int bitOffset) {
		 return BitSerializer.write6Bits(value, bitOffset, this.getBuffer(), this.getOffset() + index) != null;
	 }

	/**
	 * Gets the signed 16-bit integer at the given index.
	 *
	 * @param index The index.
	 */
	public int getSignedShortAt(int index) {
		 int value = this.readShort(index);
		 // Two's complement: 65535 becomes -1 and 32768 becomes -32768; values up to 32767 are
		 // unchanged.
		 if (value > 32767) {
			 value = value - 65536;
		 }
		 return value;
	 }

	/**
	 * Used to indicate this data buffer is unpooled.
	 *
	 * @return Whether the data buffer is pooled.
	 */
	public boolean isPooled() { return false; }

	/**
	 * Releases one use of this data buffer. Unpooled data buffers count no uses.
	 *
	 * @return The uses left.
	 */
	public int release() { return 0; }

	/**
	 * Gets the 24-bit integer at the given index.
	 *
	 * @param index The index.
	 */
	public int readMedium(int index) { return BitSerializer.readUInt24(this.getBuffer(), this.getOffset() + index, this.isLittleEndian()); }

	/**
	 * Puts the given 24-bit integer at the given index.
	 *
	 * @param value The integer to put.
	 * @param index The index.
	 * @return Whether the integer was put.
	 */
	public boolean writeMediumAt(int value, int index) { return BitSerializer.write24Bits(value, this.isLittleEndian(), this.getBuffer(), this.getOffset() + index) != null; }

	/**
	 * Gets the signed 24-bit integer at the given index.
	 *
	 * @param index The index.
	 */
	public int getSignedMediumAt(int index) {
		 int value = this.readMedium(index);
		 // Two's complement over 24 bits: 16777215 becomes -1 and 8388608 becomes -8388608.
		 if (value > 8388607) {
			 value = value - 16777216;
		 }
		 return value;
	 }

	/**
	 * Gets the 32-bit integer at the given index.
	 *
	 * @param index The index.
	 */
	public long readLongAt(int index) { return BitSerializer.readUInt32(this.getBuffer(), this.getOffset() + index, this.isLittleEndian()); }

	/**
	 * Puts the given 32-bit integer at the given index.
	 *
	 * @param value The integer to put.
	 * @param index The index.
	 * @return Whether the integer was put.
	 */
	public boolean writeLongAt(long value, int index) {
		 return BitSerializer.writeUInt32At(value, this.isLittleEndian(), this.getBuffer(), this.getOffset() + index) != null;
	 }

	/**
	 * Puts the given 32-bit integer at the given index.
	 *
	 * @return Whether the integer was put.
	 * @param value The integer to put.
	 * @param index The index.
	 * @param minSize Receives the minimum buffer size needed for the write.
	 */
	public boolean writeLongAtChecked(long value, int index, IntWriter minSize) {
		 ((IntWriter) minSize).setValue(index + 4);
		 return this.writeLongAt(value, index);
	 }

	/**
	 * Gets the 32-bit integer at the given byte offset.
	 *
	 * @param index The byte offset.
	 * @param minSize Receives the minimum buffer size needed for the read.
	 */
	public long readUnsignedInt(int index, IntWriter minSize) {
		 ((IntWriter) minSize).setValue(index + 4);
		 return this.readLongAt(index);
	 }

	/**
	 * Gets the 48-bit integer at the given index.
	 *
	 * @param index The index.
	 */
	public long getLongAt(int index) { return BitSerializer.readUInt48(this.getBuffer(), this.getOffset() + index, this.isLittleEndian()); }

	/**
	 * Gets the 48-bit integer at the given index.
	 *
	 * @param index The index.
	 * @param minSize Receives the minimum buffer size needed for the read.
	 */
	public long readLongChecked(int index, IntWriter minSize) {
		 ((IntWriter) minSize).setValue(index + 6);
		 return this.getLongAt(index);
	 }

	/**
	 * Gets the 64-bit integer at the given byte offset.
	 *
	 * @param index     The byte offset.
	 */
	public long readUInt64At(int index) {
		 return BitSerializer.readUInt64(this.getBuffer(), this.getOffset() + index, this.isLittleEndian());
	 }

	/**
	 * Puts the given 64-bit integer at the given byte offset.
	 *
	 * @param value The integer to put.
	 * @param index The byte offset.
	 * @return Whether the integer was put.
	 */
	public boolean writeUInt64At(long value, int index) {
		 return BitSerializer.writeUInt64At(value, this.isLittleEndian(), this.getBuffer(), this.getOffset() + index) != null;
	 }

	/**
	 * Gets the bit with the given bit number of the byte at the given index.
	 *
	 * @param offset The index of the byte.
	 * @param bitNumber The bit number.
	 */
	public boolean isSet(int offset, int bitNumber) { return BitSerializer.readBit(this.getBuffer(), this.getOffset() + offset, bitNumber); }

	/**
	 * Puts a flag with the given bit number and flag value at the given index.
	 *
	 * @param flag The flag to set.
	 * @param offset The index of the byte.
	 * @param bitNumber The bit number.
	 * @return Whether the flag was set correctly.
	 */
	public boolean putBitAt(boolean flag, int offset, int bitNumber) { return BitSerializer.writeBit(flag, bitNumber, this.getBuffer(), this.getOffset() + offset) != null; }

	/**
	 * Gets the string from the given index to the end of this data buffer.
	 *
	 * @param index The index.
	 * @return The string value.
	 */
	public String getString(int index) { return Utf8Codec2.create().decode(this.getBuffer(), this.getOffset() + index, this.getLength() - index); }

	/**
	 * Gets a string of the given length at the given index.
	 *
	 * @param index The index.
	 * @param length The string length.
	 * @return The string value.
	 */
	public String readStringRange(int index, int length) { return Utf8Codec2.create().decode(this.getBuffer(), this.getOffset() + index, length); }

	/**
	 * Returns this data buffer.
	 *
	 * @return This data buffer.
	 */
	public DataBuffer2 asBuffer() { return this; }

	/**
	 * Checks to see if this data buffer's content equals that of another data buffer's content.
	 *
	 * @param other The other data buffer to compare to.
	 * @return Whether or not the content is equivalent.
	 */
	public boolean contentEquals(DataBuffer2 other) {
		 // Equal lengths, then the bytes from each start.
		 return this.getLength() == other.getLength() && ByteUtils.regionEquals(this.getBuffer(), this.getOffset(), other.getBuffer(), other.getOffset(), this.getLength());
	 }

	/**
	 * Converts this data buffer into a 'byte[]'.
	 *
	 * @return The 'byte[]' value.
	 */
	public byte[] toArray() { return this.toByteArray(); }

	/**
	 * Converts this data buffer into a 'byte[]'.
	 *
	 * @return The 'byte[]' value.
	 */
	public byte[] toByteArray() {
		 // The result is an independent copy of the window, not the backing array.
		 byte[] array = new byte[this.getLength()];
		 ByteUtils.copy((this.getBuffer()), (this.getOffset()), (array), (0), (this.getLength()));
		 return array;
	 }

	/**
	 * Converts this data buffer into a string of hex number(s).
	 *
	 * @return The hex string.
	 */
	public String asString() { return ByteUtils.toHexRange(this.getBuffer(), this.getOffset(), this.getLength()); }

	/**
	 * Appends the given data buffer to the end of this data buffer.
	 *
	 * @param buffer The data buffer to append.
	 * @return The buffer with the appended data.
	 */
	public DataBuffer2 append(DataBuffer2 buffer) {
		 if (buffer != null && buffer.getLength() > 0) {
			 int length = this.getLength() + buffer.getLength();
			 // The sum is larger than the current length unless int addition overflowed; in that
			 // case nothing is appended.
			 if (length > this.getLength()) {
				 int thisLength = this.getLength();
				 // Grows at the end (index -1), then writes the appended bytes starting at the old
				 // length.
				 this.ensureCapacity(length);
				 this.copyFrom(buffer, thisLength);
				 buffer.getLength();
			 }
		 }
		 return this;
	 }

	/**
	 * Prepends the given data buffer to the start of this data buffer.
	 *
	 * @param buffer The data buffer to prepend.
	 * @return The buffer with the prepended data.
	 */
	public DataBuffer2 prepend(DataBuffer2 buffer) {
		 int newBytes = buffer.getLength();
		 // If the space before the offset can hold the new bytes, the window moves back and the
		 // array is reused. Example: with offset 10 and 4 bytes to prepend, the offset becomes 6
		 // and the length grows by 4.
		 if (newBytes <= this.getOffset()) {
			 this.setOffset(this.getOffset() - newBytes);
			 this.setLength(this.getLength() + newBytes);
		 }
		 else {
			 // Otherwise room is opened at index 0 through resize.
			 this.resize(this.getLength() + newBytes, 0);
		 }
		 // In both cases the prepended bytes go to the new start of the window.
		 this.copyFrom(buffer, 0);
		 buffer.getLength();
		 return this;
	 }

	/**
	 * @see #resize(int, int)
	 *
	 * @param size The minimum size that the data buffer can hold. If the data buffer
	 * 				is bigger than this size, it's size will be shrunk.
	 */
	public void ensureCapacity(int size) { this.resize(size, -1); }

	/**
	 * @see #resizeAt(int, int, boolean)
	 *
	 * @param preferredSize The preferred size of the data buffer in bytes.
	 * @param index The index the data buffer should be resized at/around.
	 */
	public void resize(int preferredSize, int index) { this.resizeAt(preferredSize, index, false); }

	/**
	 * Resizes this data buffer's byte array.
	 *
	 * @param preferredSize The preferred size of the data buffer in bytes.
	 * @param index The index the data buffer should be resized at/around.
	 * @param zero Whether to zero out the contents of the buffer on resize.
	 */
	public void resizeAt(int preferredSize, int index, boolean zero) {
		 // The sign of deltaLength selects the branch: negative removes bytes, positive opens
		 // room, and zero only rewrites the length.
		 int deltaLength = preferredSize - this.getLength();
		 if (deltaLength < 0) {
			 int resizeDelta = -deltaLength;
			 // With a negative index, shrinking only trims bytes from the end by reducing the
			 // length.
			 if (index < 0) {
				 if (zero) {
					 ByteUtils.fillRange((this.getBuffer()), (this.getOffset() + preferredSize), (resizeDelta), (0));
				 }
			 }
			 else if (index == 0) {
				 if (zero) {
					 ByteUtils.fillRange((this.getBuffer()), (this.getOffset()), (resizeDelta), (0));
				 }
				 // Drops bytes from the front by moving the start forward.
				 this.setOffset(this.getOffset() + resizeDelta);
			 }
			 else {
				 int expectedMoveBytes = index;
				 int expectedMoveEnd = this.getLength() - index - resizeDelta;
				 // Removes resizeDelta bytes at index, shifting whichever side is shorter.
				 // Example: with offset 0, length 10, index 2 and 3 bytes removed, 2 bytes lie in
				 // front and 5 behind, so the front 2 move forward by 3 and the offset becomes 3.
				 if (expectedMoveBytes < expectedMoveEnd) {
					 ByteUtils.copy((this.getBuffer()), (this.getOffset()), (this.getBuffer()), (this.getOffset() + resizeDelta), (expectedMoveBytes));
					 if (zero) {
						 ByteUtils.fillRange((this.getBuffer()), (this.getOffset()), (resizeDelta), (0));
					 }
					 this.setOffset(this.getOffset() + resizeDelta);
				 }
				 else {
					 int moveEndStart = this.getOffset() + this.getLength() - expectedMoveEnd;
					 ByteUtils.copy((this.getBuffer()), (moveEndStart), (this.getBuffer()), (this.getOffset() + expectedMoveBytes), (expectedMoveEnd));
					 if (zero) {
						 ByteUtils.fillRange((this.getBuffer()), (this.getOffset() + preferredSize), (resizeDelta), (0));
					 }
				 }
			 }
		 }
		 else if (deltaLength > 0) {
			 // Opens deltaLength bytes at index by moving the tail back; the array is reused only
			 // if offset + preferredSize still fits inside it.
			 if (index >= this.getOffset()) {
				 if (this.getOffset() + preferredSize < ArrayLengths.byteArrayLength(this.getBuffer())) {
					 int sourceOffset = this.getOffset() + index;
					 int destOffset = this.getOffset() + index + deltaLength;
					 int moveLength = this.getLength() - index;
					 ByteUtils.copy((this.getBuffer()), (sourceOffset), (this.getBuffer()), (destOffset), (moveLength));
					 if (zero) {
						 ByteUtils.fillRange((this.getBuffer()), (sourceOffset), (deltaLength), (0));
					 }
				 }
				 else {
					 // Pooled buffers never get a new array; any growth that needs one throws
					 // instead.
					 if (this.isPooled()) {
						 throw new RuntimeException((new Exception("Cannot resize pooled data buffer.")));
					 }
					 byte[] oldData = this.getBuffer();
					 // The new array keeps the same offset, so the offset is not reset on this
					 // path.
					 byte[] newData = new byte[this.getOffset() + preferredSize];
					 ByteUtils.copy((oldData), (this.getOffset()), (newData), (this.getOffset()), (index));
					 int sourceOffset = this.getOffset() + index;
					 int destOffset = this.getOffset() + index + deltaLength;
					 int moveLength = this.getLength() - index;
					 ByteUtils.copy((oldData), (sourceOffset), (newData), (destOffset), (moveLength));
					 this.setData(newData);
				 }
			 }
			 else if (index < 0) {
				 // A negative index grows at the end; the array is replaced only when the window
				 // would run past it.
				 if (this.getOffset() + preferredSize <= ArrayLengths.byteArrayLength(this.getBuffer())) {
					 if (zero) {
						 ByteUtils.fillRange((this.getBuffer()), (this.getOffset() + this.getLength()), (deltaLength), (0));
					 }
				 }
				 else {
					 if (this.isPooled()) {
						 throw new RuntimeException((new Exception("Cannot resize pooled data buffer.")));
					 }
					 byte[] oldData = this.getBuffer();
					 byte[] newData = new byte[this.getOffset() + preferredSize];
					 ByteUtils.copy((oldData), (this.getOffset()), (newData), (this.getOffset()), (this.getLength()));
					 this.setData(newData);
				 }
			 }
			 else {
				 // Grows toward the front by moving the start to index when there is room;
				 // otherwise the bytes are copied into a new array after deltaLength leading bytes
				 // and the offset is reset to 0.
				 if (this.getOffset() - index + preferredSize < ArrayLengths.byteArrayLength(this.getBuffer())) {
					 ByteUtils.copy((this.getBuffer()), (this.getOffset()), (this.getBuffer()), (index + deltaLength), (this.getLength()));
					 this.setOffset(index);
				 }
				 else {
					 if (this.isPooled()) {
						 throw new RuntimeException((new Exception("Cannot resize pooled data buffer.")));
					 }
					 byte[] oldData = this.getBuffer();
					 byte[] newData = new byte[preferredSize];
					 int sourceOffset = this.getOffset();
					 ByteUtils.copy((oldData), (sourceOffset), (newData), (deltaLength), (this.getLength()));
					 this.setData(newData);
					 this.setOffset(0);
				 }
			 }
		 }
		 // Every branch ends with the length equal to preferredSize.
		 this.setLength(preferredSize);
	 }

	/**
	 * Creates a new data buffer over the same bytes.
	 *
	 * @return The new data buffer.
	 */
	@Override
	public DataBuffer2 clone() { return this.copyStart(this.isLittleEndian()); }

	/**
	 * Creates a new data buffer over the same bytes.
	 *
	 * @return The new data buffer.
	 */
	public DataBuffer2 copyStart(boolean reserveBytes) { return this.slice(0); }

	/**
	 * Gets a data buffer slice which begins at the given index to the end of this data buffer.
	 *
	 * @param index The index.
	 * @return The data buffer.
	 */
	public DataBuffer2 slice(int index) { return this.slice(index, this.getLength() - index); }

	/**
	 * Gets a data buffer slice which begins at the given index consisting of the given length.
	 *
	 * @param index The index.
	 * @param length The length.
	 * @return The data buffer, or null if the range is out of bounds.
	 */
	public DataBuffer2 slice(int index, int length) {
		 // Out-of-range requests return null rather than throwing. Example: with length 10,
		 // slice(4, 6) succeeds and slice(4, 7) returns null.
		 if ((index + length) > this.getLength() || (length < 0)) {
			 return null;
		 }
		 if (this.isPooled()) {
			 return new DataBufferSubset(this, this.getOffset() + index, length);
		 }
		 // Unpooled slices share the array and the endianness; no bytes are copied. Pooled buffers
		 // instead return a DataBufferSubset.
		 return new DataBuffer2(this.getBuffer(), this.getOffset() + index, length, this.isLittleEndian());
	 }

	/**
	 * Returns this data buffer.
	 *
	 * @return This data buffer.
	 */
	public DataBuffer2 compact() { return this; }

	/**
	 * Gets the 32-bit integer at the given byte offset.
	 *
	 * @param index The byte offset.
	 * @param result Receives the integer.
	 */
	public boolean readObject(int index, LongHolder result) {
		 return BitSerializer.readUInt32Into(this.getBuffer(), this.getOffset() + index, this.isLittleEndian(), (LongHolder) result);
	 }

	/**
	 * Copies the given buffer over to this buffer.
	 *
	 * @param startIndex    The index to start copying into this buffer.
	 */
	public void copyFrom(DataBuffer2 buffer, int startIndex) {
		 // Copies the whole source window; this buffer's length is not checked or changed.
		 ByteUtils.copy((buffer.getBuffer()), (buffer.getOffset()), (this.getBuffer()), (this.getOffset() + startIndex), (buffer.getLength()));
	 }

	/**
	 * Copies the given buffer over to this buffer.
	 *
	 * @param startIndex The index to start copying into this buffer.
	 * @param minSize Receives the minimum buffer size needed for the copy.
	 */
	public void copyChecked(DataBuffer2 buffer, int startIndex, IntWriter minSize) {
		 // minSize is set before the copy, so it is reported even if the copy throws.
		 minSize.setValue(buffer.getLength() + startIndex);
		 this.copyFrom(buffer, startIndex);
	 }

	 protected void setOffset(int offset) {
		 this.offset = offset;
	 }

	 protected void setData(byte[] data) {
		 this.data = data;
	 }

	 protected void setLength(int length) {
		 this.length = length;
	 }

	 DataBuffer2(byte[] data, int offset, int length, boolean endianness) {
		 this.setData(data);
		 this.setOffset(offset);
		 this.setLength(length);
		 this.setLittleEndian(endianness);
	 }

	/**
	 * Gets the size of this data buffer in bytes.
	 *
	 * @return The size of this data buffer in bytes.
	 */
	public int getLength() { return this.length; }

	/**
	 * Gets the byte offset into the byte array this data buffer begins at.
	 *
	 * @return The byte offset into the byte array this data buffer begins at.
	 */
	public int getOffset() { return this.offset; }

	/**
	 * Gets the byte array of this data buffer.
	 *
	 * @return The byte array of this data buffer.
	 */
	public byte[] getBuffer() {
		 // A null array marks an invalidated buffer, so every accessor that goes through getBuffer
		 // throws instead of returning null.
		 if (this.getRawData() == null) {
			 throw new RuntimeException((new Exception("This data buffer has been invalidated.")));
		 }
		 return this.getRawData();
	 }

	/**
	 * Gets the byte array within this data buffer.
	 *
	 * @return The byte array within this data buffer.
	 */
	protected byte[] getRawData() { return this.data; }

	/**
	 * Gets whether or not this data buffer is little endian.
	 *
	 * @return Whether or not this data buffer is little endian.
	 */
	public boolean isLittleEndian() { return this.littleEndian; }

	/**
	 * Sets whether or not this data buffer is little endian.
	 *
	 * @param littleEndian Whether or not this data buffer is little endian.
	 */
	public void setLittleEndian(boolean littleEndian) { this.littleEndian = littleEndian; }

}
