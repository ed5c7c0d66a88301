package media.icelink;

import java.util.Arrays;

/// <summary>
/// A collection of utilities that simplify byte array manipulation.
/// </summary>
public class ByteUtils
{
	/// <summary>
	/// Copies a range of bytes from one array into another.
	/// </summary>
	/// <param name="source">the source array</param>
	/// <param name="sourceOffset">offset into the source array</param>
	/// <param name="destination">the destination array</param>
	/// <param name="destinationOffset">offset into the destination array</param>
	/// <param name="length">the number of bytes to copy</param>
	public static void copy(final byte []source, final int sourceOffset, 
        final byte []destination, final  int destinationOffset, 
        final int length) 
    {
		System.arraycopy(source, sourceOffset, destination, destinationOffset, length);
    }
	 
    /// <summary>
	/// Converts a hex string to a byte array.
	/// </summary>
	/// <param name="valueAsHexString">the hex string</param>
	/// <returns>the converted byte array</returns>
	public static byte[] hexToBytes(final String valueAsHexString)
    {
    	final int secuenceLength = 2;
    	int valueLength = valueAsHexString.length();
    	
    	// The length must be even, because an odd length makes the last pass read charAt(i + 1)
    	// past the end and throw. Characters that are not hex digits get -1 from Character.digit
    	// and throw nothing.
    	byte[] result = new byte[valueLength / secuenceLength];
    	
    	for (int i = 0; i < valueLength; i += secuenceLength)
    	{
    		// Two characters make one byte, so "1f" gives (1 << 4) + 15 = 31.
    		result[i / secuenceLength] = (byte)((Character.digit(valueAsHexString.charAt(i), 16) << 4) + Character.digit(valueAsHexString.charAt(i + 1), 16));
    	}

    	return result;
    }
    
    ///<summary>
	///Converts a byte array to a hex string.
	///</summary>
	///<param name="bytesToConvert">the bytes</param>
	///<returns>the converted hex string</returns>
    public static String toHex(final byte[]bytesToConvert)
    {
        // A null array throws NullPointerException.
        return toHexRange(bytesToConvert, 0, bytesToConvert.length);
    }
    
    public static String toHexRange(final byte []bytesToConvert, final int  startIndex, final int  length)
    {
    	StringBuilder res = new StringBuilder();
        final int start = startIndex;
        final int end = startIndex + length;
        
        for (int i = start; i < end; i++)
        {
            // Masking with 0xff reads the byte as unsigned, so -1 becomes "ff" rather than
            // "ffffffff".
            String b = Integer.toHexString(bytesToConvert[i] & 0xff);
            // Single digits get a leading zero so each byte is always two characters, and 10 gives
            // "0a".
            if (b.length() == 1)
            {
            	res.append('0');
            }
            
            res.append(b);
        }
        
        return res.toString();
    }
    
    public static void reverse(byte[] bytesToReverse)
        {

            // Swaps in place from both ends. The middle byte of an odd length stays put, and empty
            // or one-byte arrays are left unchanged.
            for (int i = 0; i < (bytesToReverse.length / 2); i++)
            {
            	byte temp = bytesToReverse[bytesToReverse.length - i - 1]; 
            	bytesToReverse[bytesToReverse.length - i - 1] = bytesToReverse[i]; 
            	bytesToReverse[i] = temp;
            }   
        }

        public static boolean regionEquals(final byte[] a, final int indexA, final byte[] b, final int indexB, final int length)
        {
            // Two nulls compare equal whatever the offsets and length. One null, or a region
            // running past either end, returns false instead of throwing.
            if (a == null && b == null)
            {
                return true;
            }

            if (a == null || b == null || a.length < indexA + length || b.length < indexB + length)
            {
                return false;
            }

            for (int i = 0; i < length; ++i)
            {
                // Note that we don't need to range check here
                // because we've performed that
                // check on the parameters before iterating.
                if (a[indexA + i] != b[indexB + i])
                {
                    return false;
                }
            }

            return true;
        }

        /**
         * Null handling matches regionEquals, and the loop stops at the first mismatch.
         */
        public static boolean arraysEqual(byte[] a, byte[] b)
        {
            if (a == null && b == null)
            {
                return true;
            }

            if (a == null || b == null)
            {
                return false;
            }

            if (a.length != b.length)
            {
                return false;
            }

            for (int i = 0; i < a.length; ++i)
            {
                if (a[i] != b[i])
                {
                    return false;
                }
            }

            return true;
        }
        
        /// <summary>
        /// Compares two arrays, always visiting every element.
        /// </summary>
        public static boolean arraysEqualAllElements(byte[] a, byte[] b)
        {
            if (a == null && b == null)
            {
                return true;
            }

            if (a == null || b == null)
            {
                return false;
            }

            if (a.length != b.length)
            {
                return false;
            }
            
            // The loop keeps going after a mismatch, so for equal lengths the work does not depend
            // on where the arrays differ. Unequal lengths still return early.
            boolean isMatched = true;
            
            for (int i = 0; i < a.length; ++i)
            {
                if (a[i] != b[i])
                {
                    isMatched = false;
                };
            }

            return isMatched;
        }


        /// <summary>
        /// Fills a range of a byte array with a value.
        /// </summary>
        /// <param name="byteArray">the array to fill</param>
        /// <param name="start">the offset of the first byte to fill</param>
        /// <param name="length">the number of bytes to fill</param>
        /// <param name="bitMask">the value written to each byte</param>
        public static void fillRange(byte[] byteArray, int start, int length, int bitMask)
        {
            // Only the low 8 bits of bitMask are written, so 0x1FF fills with 0xFF. A range past
            // the array end throws.
            Arrays.fill(byteArray, start, start+length, ByteUtils.toByte(bitMask));
        }


        /// <summary>
        /// Copies a byte array from an existing byte array.
        /// </summary>
        /// <param name="byteArray">the source array</param>
        /// <param name="startIndex">the offset into the source array</param>
        /// <returns>the newly allocated array</returns>
        public static byte[] copyFrom(final byte[] byteArray, final int startIndex)
        {
            // Copies from startIndex to the end, and a startIndex equal to the length gives an
            // empty array.
            return copyRange(byteArray, startIndex, byteArray.length - startIndex);
        }

        /// <summary>
        /// Copies a range of a byte array from an existing byte array.
        /// </summary>
        /// <param name="byteArray">the source array</param>
        /// <param name="startIndex">the offset into the source array</param>
        /// <param name="length"> the range of bytes to copy</param>
        /// <returns>the newly allocated array</returns>
        public static byte[] copyRange(final byte[] byteArray, final int startIndex, final int length)
        {
            // A negative length throws NegativeArraySizeException. A range past the source end
            // throws on the first index outside it.
            byte[] dest = new byte[length];

            for (int i = 0; i < dest.length; ++i)
            {
                dest[i] = byteArray[startIndex + i];
            }

            return dest;
        }


        /// <summary>
        /// Converts an int value to a byte.
        /// </summary>
        /// <param name="number">the value</param>
        /// <returns>the converted byte</returns>
        public static byte toByte(final int number)
        {
            // Keeps only the low 8 bits, so 255 gives -1 and 256 gives 0.
            return (byte)(number);
        }

        /// <summary>
        /// Reads a byte as an unsigned value.
        /// </summary>
        /// <param name="number">the byte</param>
        /// <returns>the value in the range 0 to 255</returns>
        public static int unsignedByteToInt(final byte number)
        {
            // The mask undoes sign extension, so byte -1 gives 255.
            int i = 0xff & (int)number;;
            return i;
        }

        /// <summary>
        /// Reads a byte as an unsigned value.
        /// </summary>
        /// <param name="number">the byte</param>
        /// <returns>the value in the range 0 to 255</returns>
        public static long unsignedByteToLong(final byte number)
        {
            int i = unsignedByteToInt(number);
            return i;
        }


        /// <summary>
        /// Shifts a byte left.
        /// </summary>
        /// <param name="operand1">the source byte</param>
        /// <param name="operand2">the number of bits to shift left</param>
        /// <returns>the shifted value</returns>
        public static byte shiftLeftByte(final byte operand1, final int operand2)
        {
            // The byte is promoted to int before shifting and the cast keeps the low 8 bits, so
            // (byte)0x81 << 1 gives 0x02.
            return (byte)(operand1 << operand2);
        }

        /// <summary>
        /// Shifts an int left.
        /// </summary>
        /// <param name="operand1">the source int</param>
        /// <param name="operand2">the number of bits to shift left</param>
        /// <returns>the shifted value</returns>
        public static int shiftLeftInt(final int operand1, final int operand2)
        {
            // Java uses only the low 5 bits of an int shift count (6 for long), so shifting by 32
            // leaves an int unchanged.
            return (int) (operand1 << operand2);
        }

        /// <summary>
        /// Shifts a long left.
        /// </summary>
        /// <param name="operand1">the source long</param>
        /// <param name="operand2">the number of bits to shift left</param>
        /// <returns>the shifted value</returns>
        public static long shiftLeftLong(final long operand1, final int operand2)
        {
            return (long) (operand1 << operand2);
        }


        /// <summary>
        /// Shifts a byte right with the unsigned shift operator.
        /// </summary>
        /// <param name="operand1">the source byte</param>
        /// <param name="operand2">the number of bits to shift right</param>
        /// <returns>the shifted value</returns>
        public static byte unsignedShiftRightByte(final byte operand1, final int operand2)
        {
            // The byte is sign-extended to int first, so for negative bytes the zero fill lands
            // above bit 7 and is cut off. For example, (byte)-128 >>> 1 gives -64, not 64.
            return (byte)(operand1 >>> operand2);
        }

        /// <summary>
        /// Shifts an int right with the unsigned shift operator.
        /// </summary>
        /// <param name="operand1">the source int</param>
        /// <param name="operand2">the number of bits to shift right</param>
        /// <returns>the shifted value</returns>
        public static int unsignedShiftRightInt(final int operand1, final int operand2)
        {
            // Zero-fills from the left, so -1 >>> 28 gives 15.
            return (int)(operand1 >>> operand2);
        }

        /// <summary>
        /// Shifts a long right with the unsigned shift operator.
        /// </summary>
        /// <param name="operand1">the source long</param>
        /// <param name="operand2">the number of bits to shift right</param>
        /// <returns>the shifted value</returns>
        public static long unsignedShiftRightLong(final long operand1, final int operand2)
        {
            return (long)(operand1 >>> operand2);
        }
}
