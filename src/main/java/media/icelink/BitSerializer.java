/*
 * Packs unsigned integers and bit fields into byte arrays, reads them back, and converts bytes to
 * and from strings of '0'/'1' characters. The whole-byte writers (16, 24, 32 and 64 bits) store
 * big- or little-endian at an offset and return null when the buffer is too short. The matching
 * readers rebuild values by shifting widened bytes. The sub-byte and odd-size writers fold bitPos
 * values of 8 or more into the byte offset, then delegate to the private writeBits, which merges
 * the field into existing bytes using the static masks table and throws if the buffer is short.
 * The bit readers count bitPos from the most significant bit of a byte.
 */
package media.icelink;

public class BitSerializer
{
	// For each bit size, the masks of the bits to keep in each touched byte.
	private static int[][] masks;
	static
	{
		// Rows are indexed by bitSize - 1, covering sizes 1 to 24. Rows hold 2, 3 or 4 entries,
		// enough for every byte a field of that size can span when bitPos is up to 7. writeBits
		// shifts the entry right by bitPos before using it.
		int[][] arr = new int[24][];
		arr[0] = new int[]{65407, 32767};
		arr[1] = new int[]{65343, 16383};
		arr[2] = new int[]{65311, 8191};
		arr[3] = new int[]{65295, 4095};
		arr[4] = new int[]{65287, 2047};
		arr[5] = new int[]{65283, 1023};
		arr[6] = new int[]{65281, 511};
		arr[7] = new int[]{65280, 255};
		arr[8] = new int[]{65280, 127, 32767};
		arr[9] = new int[]{65280, 63, 16383};
		arr[10] = new int[]{65280, 31, 8191};
		arr[11] = new int[]{65280, 15, 4095};
		arr[12] = new int[]{65280, 7, 2047};
		arr[13] = new int[]{65280, 3, 1023};
		arr[14] = new int[]{65280, 1, 511};
		arr[15] = new int[]{65280, 0, 255};
		arr[16] = new int[]{65280, 0, 127, 32767};
		arr[17] = new int[]{65280, 0, 63, 16383};
		arr[18] = new int[]{65280, 0, 31, 8191};
		arr[19] = new int[]{65280, 0, 15, 4095};
		arr[20] = new int[]{65280, 0, 7, 2047};
		arr[21] = new int[]{65280, 0, 3, 1023};
		arr[22] = new int[]{65280, 0, 1, 511};
		arr[23] = new int[]{65280, 0, 0, 255};
		BitSerializer.masks = arr;
	}
	
	/**
	 * Writes the low 16 bits of input into result[offset] and result[offset + 1]. reqB is the last
	 * index written, so nothing is touched and null is returned when it lies outside the array.
	 * Example: 0x1234 gives 34 12 little-endian and 12 34 big-endian.
	 */
	public static byte[] writeUInt16(int input, boolean littleEndian, byte[] result, int offset)
	{
		int reqB = offset + 1;
		if (reqB < ArrayLengths.byteArrayLength(result))
		{
			if (littleEndian)
			{
				result[offset] = (byte)ByteUtils.unsignedShiftRightInt((input & 0xFF), 0);
				result[offset + 1] = (byte)ByteUtils.unsignedShiftRightInt((input & 0xFF00), 8);
			}
			else
			{
				result[offset] = (byte)ByteUtils.unsignedShiftRightInt((input & 0xFF00), 8);
				result[offset + 1] = (byte)ByteUtils.unsignedShiftRightInt((input & 0xFF), 0);
			}
			
			return result;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Moves whole bytes out of bitPos into offset, so bitPos 11 at offset 2 becomes bitPos 3 at
	 * offset 3, then writes an 18-bit field through writeBits.
	 */
	public static byte[] write18Bits(int input, int bitPos, boolean littleEndian, byte[] result, int offset)
	{
		while (bitPos >= 8)
		{
			offset++;
			bitPos -= 8;
		}
		return BitSerializer.writeBits(input, bitPos, littleEndian, result, offset, 18);
	}
	
	/**
	 * Same normalisation as write18Bits, then writes the low 2 bits big-endian. For example, input
	 * 3 at bitPos 5 is shifted left by 8 - 2 - 5 = 1, so its bits land at value 6 within that
	 * byte.
	 */
	public static byte[] write2Bits(int input, int bitPos, byte[] result, int offset)
	{
		while (bitPos >= 8)
		{
			offset++;
			bitPos -= 8;
		}
		return BitSerializer.writeBits(input, bitPos, false, result, offset, 2);
	}
	
	/**
	 * Stores the low 24 bits in three bytes; higher bits of input are dropped. Returns null when
	 * offset + 2 is past the end.
	 */
	public static byte[] write24Bits(int input, boolean littleEndian, byte[] result, int offset)
	{
		if (offset + 2 < ArrayLengths.byteArrayLength(result))
		{
			if (littleEndian)
			{
				result[offset] = (byte)ByteUtils.unsignedShiftRightInt((input & 0xFF), 0);
				result[offset + 1] = (byte)ByteUtils.unsignedShiftRightInt((input & 0xFF00), 8);
				result[offset + 2] = (byte)ByteUtils.unsignedShiftRightInt((input & 0xFF0000), 16);
			}
			else
			{
				result[offset] = (byte)ByteUtils.unsignedShiftRightInt((input & 0xFF0000), 16);
				result[offset + 1] = (byte)ByteUtils.unsignedShiftRightInt((input & 0xFF00), 8);
				result[offset + 2] = (byte)ByteUtils.unsignedShiftRightInt((input & 0xFF), 0);
			}
			
			return result;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * The fresh 4-byte array always passes the bounds check in writeUInt32At, so the result is
	 * never null.
	 */
	public static byte[] writeUInt32(long input, boolean littleEndian)
	{
		return BitSerializer.writeUInt32At(input, littleEndian, new byte[4], 0);
	}
	
	/**
	 * Only the low 32 bits of the long are written, one masked byte at a time. For example,
	 * 0x01020304 yields 01 02 03 04 big-endian and 04 03 02 01 little-endian. Returns null if
	 * offset + 3 falls outside result.
	 */
	public static byte[] writeUInt32At(long input, boolean littleEndian, byte[] result, int offset)
	{
		if (offset + 3 < ArrayLengths.byteArrayLength(result))
		{
			if (littleEndian)
			{
				result[offset] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 255L), 0);
				result[offset + 1] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 65280L), 8);
				result[offset + 2] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 16711680L), 16);
				result[offset + 3] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 4278190080L), 24);
			}
			else
			{
				result[offset] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 4278190080L), 24);
				result[offset + 1] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 16711680L), 16);
				result[offset + 2] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 65280L), 8);
				result[offset + 3] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 255L), 0);
			}
			
			return result;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Works like write2Bits for a 4-bit field, always big-endian. At bitPos 4 the value fills the
	 * low half of the byte at offset (usedBit 8, one byte).
	 */
	public static byte[] write4Bits(int input, int bitPos, byte[] result, int offset)
	{
		while (bitPos >= 8)
		{
			offset++;
			bitPos -= 8;
		}
		return BitSerializer.writeBits(input, bitPos, false, result, offset, 4);
	}
	
	/**
	 * Writes a 5-bit field. A bitPos above 3 makes the field cross into offset + 1, so writeBits
	 * then needs two bytes and throws if offset + 1 is outside result.
	 */
	public static byte[] write5Bits(int input, int bitPos, byte[] result, int offset)
	{
		while (bitPos >= 8)
		{
			offset++;
			bitPos -= 8;
		}
		return BitSerializer.writeBits(input, bitPos, false, result, offset, 5);
	}
	
	/**
	 * Writes a 6-bit field. At bitPos 2 it exactly ends the byte (usedBit 8); at bitPos 3 or more
	 * it spans two bytes.
	 */
	public static byte[] write6Bits(int input, int bitPos, byte[] result, int offset)
	{
		while (bitPos >= 8)
		{
			offset++;
			bitPos -= 8;
		}
		return BitSerializer.writeBits(input, bitPos, false, result, offset, 6);
	}
	
	/**
	 * The fresh 8-byte buffer always passes writeUInt64At's bounds check, so this never returns
	 * null.
	 */
	public static byte[] writeUInt64(long input, boolean littleEndian)
	{
		return BitSerializer.writeUInt64At(input, littleEndian, new byte[8], 0);
	}
	
	/**
	 * Returns null unless offset + 7 is inside result. The lowest and highest bytes skip the mask
	 * because the (byte) cast keeps only the low 8 bits of the shifted value. The other six bytes
	 * are masked and shifted down by multiples of 8.
	 */
	public static byte[] writeUInt64At(long input, boolean littleEndian, byte[] result, int offset)
	{
		if (offset + 7 < ArrayLengths.byteArrayLength(result))
		{
			if (littleEndian)
			{
				result[offset] = (byte)(int)ByteUtils.unsignedShiftRightLong(input, 0);
				result[offset + 1] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 65280L), 8);
				result[offset + 2] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 16711680L), 16);
				result[offset + 3] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 4278190080L), 24);
				result[offset + 4] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 1095216660480L), 32);
				result[offset + 5] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 280375465082880L), 40);
				result[offset + 6] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 71776119061217280L), 48);
				result[offset + 7] = (byte)(int)ByteUtils.unsignedShiftRightLong(input, 56);
			}
			else
			{
				result[offset] = (byte)(int)ByteUtils.unsignedShiftRightLong(input, 56);
				result[offset + 1] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 71776119061217280L), 48);
				result[offset + 2] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 280375465082880L), 40);
				result[offset + 3] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 1095216660480L), 32);
				result[offset + 4] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 4278190080L), 24);
				result[offset + 5] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 16711680L), 16);
				result[offset + 6] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 65280L), 8);
				result[offset + 7] = (byte)(int)ByteUtils.unsignedShiftRightLong((input & 255L), 0);
			}
			
			return result;
		}
		else
		{
			return null;
		}
	}
	
	public static byte[] write7Bits(int input, int bitPos, byte[] result, int offset)
	{
		while (bitPos >= 8)
		{
			offset++;
			bitPos -= 8;
		}
		return BitSerializer.writeBits(input, bitPos, false, result, offset, 7);
	}
	
	/**
	 * Writes into a new one-byte array.
	 */
	public static byte[] writeByte(int input)
	{
		byte[] result = new byte[1];
		return BitSerializer.writeByteAt(input, result, 0);
	}
	
	/**
	 * Unlike the multi-byte writers, a short buffer raises a RuntimeException instead of returning
	 * null. Only the low 8 bits of input are stored, so 300 is stored as 44.
	 */
	public static byte[] writeByteAt(int input, byte[] result, int offset)
	{
		if (offset >= ArrayLengths.byteArrayLength(result))
		{
			throw new RuntimeException(new Exception("Output data is not large enough to write 8 bits."));
		}
		result[offset] = (byte)ByteUtils.unsignedShiftRightInt((input & 255), 0);
		return result;
	}

	/**
	 * Wraps readUInt32 with a bounds check. On success the holder gets the value and true is
	 * returned. If fewer than four bytes remain from offset, the holder is set to 0 and false is
	 * returned, so callers must test the result to tell a short buffer from a real zero.
	 */
	public static boolean readUInt32Into(byte[] input, int offset, boolean littleEndian, LongHolder holder)
	{
		if (offset + 3 < ArrayLengths.byteArrayLength(input))
		{
			holder.setValue(BitSerializer.readUInt32(input, offset, littleEndian));
			return true;
		}
		else
		{
			holder.setValue(0L);
			return false;
		}
	}
	
	/**
	 * Pads on the right and does not return the pad count to the caller.
	 */
	public static byte[] fromBitString(String binaryStr)
	{
		IntWriter leadingBits = new IntWriter(0);
		byte[] result = BitSerializer.fromBitString(binaryStr, leadingBits);
		leadingBits.getBitCount();
		return result;
	}
	
	/**
	 * Pads on the right, since paddingLeft is passed as false.
	 */
	public static byte[] fromBitString(String binaryStr, IntWriter leadingBitSize)
	{
		return BitSerializer.fromBitString(binaryStr, false, leadingBitSize);
	}
	
	/**
	 * Turns a string of bit characters into bytes, with the first character as the most
	 * significant bit. A length that is not a multiple of 8 is padded with '0' characters: on the
	 * left when paddingLeft is true, otherwise on the right. Any character other than '0' counts
	 * as a 1.
	 */
	public static byte[] fromBitString(String binaryStr, boolean paddingLeft, IntWriter leadingBitSize)
	{
		int mod = Strings.stringLength(binaryStr) % 8;
		// Starts at 0 so that callers see 0 when the length is already a multiple of 8.
		leadingBitSize.write(0);
		
		if (mod > 0)
		{
			// Example: 13 characters gives mod 5 and padLength 3, for 16 characters and two bytes.
			int padLength = 8 - mod;
			leadingBitSize.write((byte)padLength);
			
			// The number of '0' characters added is whatever leadingBitSize.getBitCount() reports
			// after the write above.
			for (int i = 0; i < leadingBitSize.getBitCount(); i++)
			{
				if (paddingLeft)
				{
					binaryStr = Strings.concat("0", binaryStr);
				}
				else
				{
					binaryStr = Strings.concat(binaryStr, "0");
				}
			}
		}
		byte[] result = new byte[Strings.stringLength(binaryStr) / 8];
		int pos = 0;
		
		// Each result byte consumes the eight characters starting at pos.
		for (int i = 0; i < ArrayLengths.byteArrayLength(result); i++)
		{
			boolean b1 = binaryStr.charAt(pos) != '0';
			boolean b2 = binaryStr.charAt(pos + 1) != '0';
			boolean b3 = binaryStr.charAt(pos + 2) != '0';
			boolean b4 = binaryStr.charAt(pos + 3) != '0';
			boolean b5 = binaryStr.charAt(pos + 4) != '0';
			boolean b6 = binaryStr.charAt(pos + 5) != '0';
			boolean b7 = binaryStr.charAt(pos + 6) != '0';
			boolean b8 = binaryStr.charAt(pos + 7) != '0';
			
			// Bits weigh 128 down to 1 from left to right, so "10100000" gives 128 + 32 = 160,
			// which ByteUtils.toByte turns into a byte.
			int value = 0;
			if (b1)
			{
				value += 128;
			}
			if (b2)
			{
				value += 64;
			}
			if (b3)
			{
				value += 32;
			}
			if (b4)
			{
				value += 16;
			}
			if (b5)
			{
				value += 8;
			}
			if (b6)
			{
				value += 4;
			}
			if (b7)
			{
				value += 2;
			}
			if (b8)
			{
				value += 1;
			}
			
			result[i] = ByteUtils.toByte(value);
			pos += 8;
		}
		
		return result;
	}
	
	public static String toBitString(byte[] data)
	{
		// Renders the whole array with nothing trimmed.
		return BitSerializer.toBitString(data, 0, ArrayLengths.byteArrayLength(data));
	}
	
	public static String toBitString(byte[] data, int startIndex, int length)
	{
		return BitSerializer.toBitString(data, startIndex, length, 0);
	}
	
	public static String toBitString(byte[] data, int startIndex, int length, int cutTrailingDigits)
	{
		return BitSerializer.toBitString(data, startIndex, length, cutTrailingDigits, false);
	}
	
	/**
	 * Renders each byte from startIndex for length bytes as eight characters, most significant bit
	 * first, so byte 0x05 gives "00000101". Without receivedFromRight, the last cutTrailingDigits
	 * characters are dropped; with it, the result starts at character cutTrailingDigits.
	 */
	public static String toBitString(byte[] data, int startIndex, int length, int cutTrailingDigits, boolean receivedFromRight)
	{
		String binaryStr = "";
		for (int i = startIndex; i < startIndex + length; i++)
		{
			byte index = data[i];
			// The byte is promoted to int with sign extension, but masking with a single bit keeps
			// each test correct for negative bytes too.
			boolean b1 = (index & 128) == 128;
			boolean b2 = (index & 64) == 64;
			boolean b3 = (index & 32) == 32;
			boolean b4 = (index & 16) == 16;
			boolean b5 = (index & 8) == 8;
			boolean b6 = (index & 4) == 4;
			boolean b7 = (index & 2) == 2;
			boolean b8 = (index & 1) == 1;
			binaryStr = Strings.concat(binaryStr, Strings.formatArray("{0}{1}{2}{3}{4}{5}{6}{7}", new Object[]{b1 ? "1" : "0", b2 ? "1" : "0", b3 ? "1" : "0", b4 ? "1" : "0", b5 ? "1" : "0", b6 ? "1" : "0", b7 ? "1" : "0", b8 ? "1" : "0"}));
		}
		if (receivedFromRight)
		{
			return Strings.substring(binaryStr, cutTrailingDigits, Strings.stringLength(binaryStr) - cutTrailingDigits);
		}
		else
		{
			return Strings.substring(binaryStr, 0, Strings.stringLength(binaryStr) - cutTrailingDigits);
		}
	}
	
	/**
	 * Folds whole bytes out of bitPos, then shifts the byte right by 7 - bitPos so the wanted bit
	 * is lowest. bitPos 0 selects the most significant bit and bitPos 7 the least.
	 */
	public static boolean readBit(byte[] input, int index, int bitPos)
	{
		while (bitPos >= 8)
		{
			index++;
			bitPos -= 8;
		}
		return (ByteUtils.unsignedShiftRightInt(BitSerializer.readByte(input, index), (7 - bitPos)) & 1) == 1;
	}
	
	/**
	 * Reads a 15-bit big-endian field, throwing a RuntimeException if the bytes it needs are not
	 * all inside input.
	 */
	public static int read15Bits(byte[] input, int index, int bitPos)
	{
		while (bitPos >= 8)
		{
			index++;
			bitPos -= 8;
		}
		int multiByteValue;
		// From bitPos 2 on, the field spills past 16 bits, so 24 bits are read and shifted by 9 -
		// bitPos. For example, bitPos 3 shifts by 6 and then keeps the low 15 bits.
		if (bitPos >= 2)
		{
			if (index + 2 < ArrayLengths.byteArrayLength(input))
			{
				multiByteValue = BitSerializer.readUInt24(input, index, false);
			}
			else
			{
				throw new RuntimeException(new Exception("Input data is not large enough to read 15 bits."));
			}
			return ((ByteUtils.unsignedShiftRightInt(multiByteValue, (9 - bitPos))) & 32767);
		}
		else
		{
			// At bitPos 0 or 1 the field ends within 16 bits (1 + 15 = 16), so two bytes are read
			// and shifted by 1 - bitPos.
			if (index + 1 < ArrayLengths.byteArrayLength(input))
			{
				multiByteValue = BitSerializer.readUInt16(input, index, false);
			}
			else
			{
				throw new RuntimeException(new Exception("Input data is not large enough to read 15 bits."));
			}
			
			return ((ByteUtils.unsignedShiftRightInt(multiByteValue, (1 - bitPos))) & 32767);
		}
	}
	
	/**
	 * There is no bounds check, so offset + 1 must be inside input or the array access throws.
	 * Bytes are widened through unsignedByteToInt before shifting, so FF 01 big-endian gives
	 * 65281.
	 */
	public static int readUInt16(byte[] input, int offset, boolean littleEndian)
	{
		int result;
		if (littleEndian)
		{
			int b0ui = ByteUtils.unsignedByteToInt(input[offset]);
			int b1ui = ByteUtils.unsignedByteToInt(input[offset + 1]);
			result = ByteUtils.shiftLeftInt(b0ui, 0) | ByteUtils.shiftLeftInt(b1ui, 8);
		}
		else
		{
			int b0ui = ByteUtils.unsignedByteToInt(input[offset]);
			int b1ui = ByteUtils.unsignedByteToInt(input[offset + 1]);
			result = ByteUtils.shiftLeftInt(b0ui, 8) | ByteUtils.shiftLeftInt(b1ui, 0);
		}
		return result;
	}
	
	/**
	 * Reads an 18-bit big-endian field. Up to bitPos 6 the field ends within 24 bits (6 + 18 =
	 * 24), so readUInt24 is shifted by 6 - bitPos. At bitPos 7 it needs 25 bits, so four bytes are
	 * read and shifted by 14 - 7 = 7. The final mask keeps the low 18 bits.
	 */
	public static int read18Bits(byte[] input, int index, int bitPos)
	{
		while (bitPos >= 8)
		{
			index++;
			bitPos -= 8;
		}
		int result;
		if (bitPos >= 7)
		{
			if (index + 3 < ArrayLengths.byteArrayLength(input))
			{
				result = (int)ByteUtils.unsignedShiftRightLong(BitSerializer.readUInt32(input, index, false), (14 - bitPos));
			}
			else
			{
				throw new RuntimeException(new Exception("Input data is not large enough to read 18 bits."));
			}
		}
		else
		{
			if (index + 2 < ArrayLengths.byteArrayLength(input))
			{
				result = ByteUtils.unsignedShiftRightInt(BitSerializer.readUInt24(input, index, false), (6 - bitPos));
			}
			else
			{
				throw new RuntimeException(new Exception("Input data is not large enough to read 18 bits."));
			}
		}
		return result & 262143;
	}
	
	/**
	 * Shifts the single byte at index right by 6 - bitPos and keeps 2 bits. bitPos 0 gives the top
	 * two bits and bitPos 6 the bottom two.
	 */
	public static int read2Bits(byte[] input, int index, int bitPos)
	{
		while (bitPos >= 8)
		{
			index++;
			bitPos -= 8;
		}
		return ByteUtils.unsignedShiftRightInt(BitSerializer.readByte(input, index), (6 - bitPos)) & 3;
	}
	
	/**
	 * Assembles three bytes into the low 24 bits of an int. There is no bounds check; read15Bits
	 * and read18Bits test the length before calling it.
	 */
	public static int readUInt24(byte[] input, int offset, boolean littleEndian)
	{
		int result;
		if (littleEndian)
		{
			int b0ui = ByteUtils.unsignedByteToInt(input[offset]);
			int b1ui = ByteUtils.unsignedByteToInt(input[offset + 1]);
			int b2ui = ByteUtils.unsignedByteToInt(input[offset + 2]);
			result = ByteUtils.shiftLeftInt(b0ui, 0) | ByteUtils.shiftLeftInt(b1ui, 8) | ByteUtils.shiftLeftInt(b2ui, 16);
		}
		else
		{
			int b0ui = ByteUtils.unsignedByteToInt(input[offset]);
			int b1ui = ByteUtils.unsignedByteToInt(input[offset + 1]);
			int b2ui = ByteUtils.unsignedByteToInt(input[offset + 2]);
			result = ByteUtils.shiftLeftInt(b0ui, 16) | ByteUtils.shiftLeftInt(b1ui, 8) | ByteUtils.shiftLeftInt(b2ui, 0);
		}
		return result;
	}
	
	/**
	 * Uses shift 5 - bitPos and keeps 3 bits. For example, byte 10110000 at bitPos 1 gives 011 =
	 * 3.
	 */
	public static int read3Bits(byte[] input, int index, int bitPos)
	{
		while (bitPos >= 8)
		{
			index++;
			bitPos -= 8;
		}
		return ByteUtils.unsignedShiftRightInt(BitSerializer.readByte(input, index), (5 - bitPos)) & 7;
	}
	
	/**
	 * Returns a long, so values with the top bit set stay positive: FF FF FF FF big-endian gives
	 * 4294967295. It has no bounds check of its own; readUInt32Into adds one.
	 */
	public static long readUInt32(byte[] input, int offset, boolean littleEndian)
	{
		long result;
		if (littleEndian)
		{
			long b0ui = ByteUtils.unsignedByteToLong(input[offset]);
			long b1ui = ByteUtils.unsignedByteToLong(input[offset + 1]);
			long b2ui = ByteUtils.unsignedByteToLong(input[offset + 2]);
			long b3ui = ByteUtils.unsignedByteToLong(input[offset + 3]);
			result = (ByteUtils.shiftLeftLong(b0ui, 0) | ByteUtils.shiftLeftLong(b1ui, 8) | ByteUtils.shiftLeftLong(b2ui, 16) | ByteUtils.shiftLeftLong(b3ui, 24));
		}
		else
		{
			long b0ui = ByteUtils.unsignedByteToLong(input[offset]);
			long b1ui = ByteUtils.unsignedByteToLong(input[offset + 1]);
			long b2ui = ByteUtils.unsignedByteToLong(input[offset + 2]);
			long b3ui = ByteUtils.unsignedByteToLong(input[offset + 3]);
			result = (ByteUtils.shiftLeftLong(b0ui, 24) | ByteUtils.shiftLeftLong(b1ui, 16) | ByteUtils.shiftLeftLong(b2ui, 8) | ByteUtils.shiftLeftLong(b3ui, 0));
		}
		return result;
	}
	
	/**
	 * Uses shift 4 - bitPos and keeps 4 bits; bitPos 4 returns the low nibble.
	 */
	public static int read4Bits(byte[] input, int index, int bitPos)
	{
		while (bitPos >= 8)
		{
			index++;
			bitPos -= 8;
		}
		return ByteUtils.unsignedShiftRightInt(BitSerializer.readByte(input, index), (4 - bitPos)) & 15;
	}
	
	/**
	 * Places six bytes into the low 48 bits of a long; input must hold index offset + 5.
	 */
	public static long readUInt48(byte[] input, int offset, boolean littleEndian)
	{
		long result;
		if (littleEndian)
		{
			long b0ui = ByteUtils.unsignedByteToLong(input[offset]);
			long b1ui = ByteUtils.unsignedByteToLong(input[offset + 1]);
			long b2ui = ByteUtils.unsignedByteToLong(input[offset + 2]);
			long b3ui = ByteUtils.unsignedByteToLong(input[offset + 3]);
			long b4ui = ByteUtils.unsignedByteToLong(input[offset + 4]);
			long b5ui = ByteUtils.unsignedByteToLong(input[offset + 5]);
			result = (ByteUtils.shiftLeftLong(b0ui, 0) | ByteUtils.shiftLeftLong(b1ui, 8) | ByteUtils.shiftLeftLong(b2ui, 16) | ByteUtils.shiftLeftLong(b3ui, 24) | ByteUtils.shiftLeftLong(b4ui, 32) | ByteUtils.shiftLeftLong(b5ui, 40));
		}
		else
		{
			long b0ui = ByteUtils.unsignedByteToLong(input[offset]);
			long b1ui = ByteUtils.unsignedByteToLong(input[offset + 1]);
			long b2ui = ByteUtils.unsignedByteToLong(input[offset + 2]);
			long b3ui = ByteUtils.unsignedByteToLong(input[offset + 3]);
			long b4ui = ByteUtils.unsignedByteToLong(input[offset + 4]);
			long b5ui = ByteUtils.unsignedByteToLong(input[offset + 5]);
			result = (ByteUtils.shiftLeftLong(b0ui, 40) | ByteUtils.shiftLeftLong(b1ui, 32) | ByteUtils.shiftLeftLong(b2ui, 24) | ByteUtils.shiftLeftLong(b3ui, 16) | ByteUtils.shiftLeftLong(b4ui, 8) | ByteUtils.shiftLeftLong(b5ui, 0));
		}
		return result;
	}
	
	/**
	 * Uses shift 3 - bitPos and keeps 5 bits from the byte at index.
	 */
	public static int read5Bits(byte[] input, int index, int bitPos)
	{
		while (bitPos >= 8)
		{
			index++;
			bitPos -= 8;
		}
		return ByteUtils.unsignedShiftRightInt(BitSerializer.readByte(input, index), (3 - bitPos)) & 31;
	}
	
	/**
	 * Uses shift 2 - bitPos and keeps 6 bits from the byte at index.
	 */
	public static int read6Bits(byte[] input, int index, int bitPos)
	{
		while (bitPos >= 8)
		{
			index++;
			bitPos -= 8;
		}
		return ByteUtils.unsignedShiftRightInt(BitSerializer.readByte(input, index), (2 - bitPos)) & 63;
	}
	
	/**
	 * All 64 bits are used, so a first big-endian byte of 0x80 or more gives a negative long.
	 */
	public static long readUInt64(byte[] input, int offset, boolean littleEndian)
	{
		long result;
		if (littleEndian)
		{
			long b0ui = ByteUtils.unsignedByteToLong(input[offset]);
			long b1ui = ByteUtils.unsignedByteToLong(input[offset + 1]);
			long b2ui = ByteUtils.unsignedByteToLong(input[offset + 2]);
			long b3ui = ByteUtils.unsignedByteToLong(input[offset + 3]);
			long b4ui = ByteUtils.unsignedByteToLong(input[offset + 4]);
			long b5ui = ByteUtils.unsignedByteToLong(input[offset + 5]);
			long b6ui = ByteUtils.unsignedByteToLong(input[offset + 6]);
			long b7ui = ByteUtils.unsignedByteToLong(input[offset + 7]);
			result = ByteUtils.shiftLeftLong(b0ui, 0) | ByteUtils.shiftLeftLong(b1ui, 8) | ByteUtils.shiftLeftLong(b2ui, 16) | ByteUtils.shiftLeftLong(b3ui, 24) | ByteUtils.shiftLeftLong(b4ui, 32) | ByteUtils.shiftLeftLong(b5ui, 40) | ByteUtils.shiftLeftLong(b6ui, 48) | ByteUtils.shiftLeftLong(b7ui, 56);
		}
		else
		{
			long b0ui = ByteUtils.unsignedByteToLong(input[offset]);
			long b1ui = ByteUtils.unsignedByteToLong(input[offset + 1]);
			long b2ui = ByteUtils.unsignedByteToLong(input[offset + 2]);
			long b3ui = ByteUtils.unsignedByteToLong(input[offset + 3]);
			long b4ui = ByteUtils.unsignedByteToLong(input[offset + 4]);
			long b5ui = ByteUtils.unsignedByteToLong(input[offset + 5]);
			long b6ui = ByteUtils.unsignedByteToLong(input[offset + 6]);
			long b7ui = ByteUtils.unsignedByteToLong(input[offset + 7]);
			result = ByteUtils.shiftLeftLong(b0ui, 56) | ByteUtils.shiftLeftLong(b1ui, 48) | ByteUtils.shiftLeftLong(b2ui, 40) | ByteUtils.shiftLeftLong(b3ui, 32) | ByteUtils.shiftLeftLong(b4ui, 24) | ByteUtils.shiftLeftLong(b5ui, 16) | ByteUtils.shiftLeftLong(b6ui, 8) | ByteUtils.shiftLeftLong(b7ui, 0);
		}
		return result;
	}
	
	/**
	 * Uses shift 1 - bitPos and keeps 7 bits. bitPos 0 returns the top seven bits and bitPos 1 the
	 * low seven.
	 */
	public static int read7Bits(byte[] input, int index, int bitPos)
	{
		while (bitPos >= 8)
		{
			index++;
			bitPos -= 8;
		}
		return ByteUtils.unsignedShiftRightInt(BitSerializer.readByte(input, index), (1 - bitPos)) & 127;
	}
	
	/**
	 * Returns the byte widened by unsignedByteToInt; the shift by 0 leaves it unchanged.
	 */
	public static int readByte(byte[] restore, int index)
	{
		return ByteUtils.shiftLeftInt(ByteUtils.unsignedByteToInt(restore[index]), 0);
	}
	
	/**
	 * Rounds value up to the next multiple of align: 21 with align 8 gives 24, and 16 stays 16. An
	 * align of 0 returns value instead of dividing by zero.
	 */
	private static int alignUp(int value, int align)
	{
		if (align == 0)
		{
			return value;
		}
		
		int rem = value % align;
		
		return rem == 0 ? value : value + align - rem;
	}
	
	/**
	 * Merges the low bitSize bits of input into result, starting bitPos bits into result[offset].
	 * bitSize indexes masks as bitSize - 1, so it must be 1 to 24. usedBit runs from the start of
	 * the first byte to the end of the field, and toWriteBytes is the number of bytes it spans.
	 * For example, bitSize 18 at bitPos 3 gives usedBit 21, toWrite 24 and three bytes.
	 */
	private static byte[] writeBits(int input, int bitPos, boolean littleEndian, byte[] result, int offset, int bitSize)
	{
		// Splits a bitPos of 8 or more into whole bytes and a remainder, so 19 becomes offset + 2
		// and bitPos 3.
		if (bitPos >= 8)
		{
			int newOffsetDelta = bitPos / 8;
			bitPos = bitPos % 8;
			return BitSerializer.writeBits(input, bitPos, littleEndian, result, offset + newOffsetDelta, bitSize);
		}
		
		int usedBit = bitPos + bitSize;
		int toWrite = alignUp(usedBit, 8);
		int toWriteBytes = toWrite / 8;
		
		// Every touched byte must exist; otherwise the RuntimeException at the end is thrown with
		// result unchanged.
		if (offset + toWriteBytes <= ArrayLengths.byteArrayLength(result))
		{
			int inj = input;
			if (littleEndian)
			{
				throw new RuntimeException(new Exception("Little-endian bit-level serialization is not supported."));
			}
			else
			{
				// Shifts the value so its field sits bitPos bits into the first byte. In the
				// 18-bit, bitPos 3 example the shift is 24 - 18 - 3 = 3.
				inj = ByteUtils.shiftLeftInt(inj, (toWrite - bitSize - bitPos));

				// merge the value's bits into each touched byte, keeping the bits outside the field
				if (toWriteBytes > 0)
				{
					// For byte k, the mask entry shifted by bitPos marks the existing bits to
					// keep. setUp = toWrite - 8(k+1) is how far byte k of inj sits above bit 0.
					// inv takes inj's bits under the complement of the mask at that height and
					// brings them down. OR-ing them with the kept bits writes the field without
					// disturbing neighbouring bits.
					byte outputMask = (byte)(ByteUtils.unsignedShiftRightInt(masks[bitSize - 1][0], bitPos) & 0xFF);
					int setUp = toWrite - 8;
					byte outputvalue = (byte)(result[offset] & outputMask);
					int inv = ByteUtils.unsignedShiftRightInt(ByteUtils.shiftLeftInt(~outputMask, (setUp)) & inj, setUp);
					result[offset] = (byte)((byte)(inv) | outputvalue);
					offset++;
				}

				if (toWriteBytes > 1)
				{
					// For the second byte setUp is toWrite - 16, which is 8 in the three-byte
					// example, so the middle byte of inj is used.
					byte outputMask = (byte)(ByteUtils.unsignedShiftRightInt(masks[bitSize - 1][1], bitPos) & 0xFF);
					int setUp = toWrite - 16;
					byte outputvalue = (byte)(result[offset] & outputMask);
					int inv = ByteUtils.unsignedShiftRightInt((ByteUtils.shiftLeftInt(~outputMask, (setUp)) & inj), setUp);
					result[offset] = (byte)((byte)(inv) | outputvalue);
					offset++;
				}

				if (toWriteBytes > 2)
				{
					// This third byte is used only when usedBit exceeds 16; setUp is toWrite - 24.
					byte outputMask = (byte)(ByteUtils.unsignedShiftRightInt(masks[bitSize - 1][2], bitPos) & 0xFF);
					int setUp = toWrite - 24;
					byte outputvalue = (byte)(result[offset] & outputMask);
					int inv = ByteUtils.unsignedShiftRightInt((ByteUtils.shiftLeftInt(~outputMask, (setUp)) & inj), setUp);
					result[offset] = (byte)((byte)(inv) | outputvalue);
					offset++;
				}

				if (toWriteBytes > 3)
				{
					// This fourth byte is reached only when usedBit exceeds 24, as with bitSize 24
					// at bitPos 1; offset is not advanced after it because no further byte
					// follows.
					byte outputMask = (byte)(ByteUtils.unsignedShiftRightInt(masks[bitSize - 1][3], bitPos) & 0xFF);
					int setUp = toWrite - 32;
					byte outputvalue = (byte)(result[offset] & outputMask);
					int inv = ByteUtils.unsignedShiftRightInt((ByteUtils.shiftLeftInt(~outputMask, (setUp)) & inj), setUp);
					result[offset] = (byte)((byte)(inv) | outputvalue);
				}
			}
			
			return result;
		}
		else
		{
			throw new RuntimeException(new Exception(Strings.format("Output data is not large enough to write {0} bits.", IntegerFormatter.format(bitSize))));
		}
	}

	/**
	 * Writes true as 1 and false as 0 in a 1-bit field; bitPos 0 is the most significant bit of
	 * result[offset].
	 */
	public static byte[] writeBit(boolean input, int bitPos, byte[] result, int offset)
	{
		while (bitPos >= 8)
		{
			offset++;
			bitPos -= 8;
		}
		return BitSerializer.writeBits(input ? 1 : 0, bitPos, false, result, offset, 1);
	}
	
	public static byte[] writeUInt16(int input, boolean littleEndian)
	{
		// The new 2-byte array always passes the bounds check, so the result is never null.
		return BitSerializer.writeUInt16(input, littleEndian, new byte[2], 0);
	}
}
