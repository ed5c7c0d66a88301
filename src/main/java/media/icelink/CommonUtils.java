package media.icelink;

import java.util.ArrayList;

/**
 * Collection of common utilities.
 */
public class CommonUtils {

	/**
	 * Returns the first element in the array or null if there are no
	 * elements.
	 *
	 * @param source The array to extract the first element from if any.
	 */
	public static <T> T firstOrNull(T[] source) {
		// A null first element also returns null, so that case looks the same as an empty array.
		return source == null || ArrayLengths.objectArrayLength(source) == 0 ? null : source[0];
	}

	/**
	 * Formats the number multiplied by 100 with the specified number of decimal places.
	 *
	 * @param number The number to format with decimal places.
	 * @param decimalPlaces The number of decimal places to include in the formatted number. Extra places are cut off.
	 */
	public static String formatDecimal(double number, int decimalPlaces) {
		// A negative place count is treated as 0.
		if (decimalPlaces < 0) decimalPlaces = 0;
		// Scales by 100 before formatting, so 0.5 is formatted from 50.
		String numberStr = NumberFormatter.formatDouble((number * 100.0));
		String[] numberStrParts = Strings.split(numberStr, new char[]{'.'});
		// No '.' in the text: pads with '.' and zeros, so "50" with 2 places gives "50.00".
		if (ArrayLengths.objectArrayLength(numberStrParts) == 1) {
			if (decimalPlaces > 0) {
				numberStr = Strings.concat(numberStr, ".");
			}
			for (int i = 0; i < decimalPlaces; i++) {
				numberStr = Strings.concat(numberStr, "0");
			}
			return numberStr;
		} else {
			String wholePart = numberStrParts[0];
			// A whole part with no digits, as in ".5", becomes "0".
			if (Strings.getLength(wholePart) == 0) wholePart = "0";
			if (decimalPlaces == 0) return wholePart;
			String decimalPart = numberStrParts[1];
			if (Strings.getLength(decimalPart) > decimalPlaces) {
				// Truncates without rounding: "12.3456" with 2 places gives "12.34".
				decimalPart = Strings.substring(decimalPart, 0, decimalPlaces);
			} else if (Strings.getLength(decimalPart) < decimalPlaces) {
				int zeroesToAdd = decimalPlaces - Strings.getLength(decimalPart);
				for (int i = 0; i < zeroesToAdd; i++) {
					decimalPart = Strings.concat(decimalPart, "0");
				}
			}
			return Strings.concat3(wholePart, ".", decimalPart);
		}
	}

	/**
	 * Generates a random identifier.
	 */
	public static String generateUuid() {
		return UuidFactory.newUuid().toString().replace("-", "");
	}

	/**
	 * Generates a random long.
	 */
	public static long generateRandomLong() {
		// Four random bytes are read as an unsigned 32-bit value, so the result is between 0 and
		// 4294967295 and never negative.
		byte[] bytes = new byte[4];
		ThreadSafeRandom.nextBytes(bytes);
		return BitSerializer.readUInt32(bytes, 0, false);
	}

	/**
	 * Returns the last element in the array or null if there are no
	 * elements.
	 *
	 * @param source The array to extract the last element from if any.
	 */
	public static <T> T lastOrNull(T[] source) {
		// A null last element also returns null, so that case looks the same as an empty array.
		return source == null || ArrayLengths.objectArrayLength(source) == 0 ? null : source[ArrayLengths.objectArrayLength(source) - 1];
	}

	/**
	 * Returns the single element in the array or the element only if
	 * there is a single element. If the array is null or there are no
	 * elements or there is more than one element then null will be
	 * returned.
	 *
	 * @param source The array to extract the only element from if any.
	 */
	public static <T> T singleOrNull(T[] source) {
		return source == null || ArrayLengths.objectArrayLength(source) != 1 ? null : source[0];
	}

	/**
	 * Removes a range of items from an array.
	 *
	 * @param source The array to remove items from.
	 * @param index The zero based index to remove items starting from.
	 * @param count The number of items to remove.
	 * @param factory The factory method for creating the new array.
	 */
	public static <T> T[] removeRange(T[] source, int index, int count, UnaryFunction<Integer, T[]> factory) {
		return spliceArray(source, index, count, null, factory);
	}

	/**
	 * Removes then inserts items into an array.
	 *
	 * @param source The array to remove items from.
	 * @param index An index to remove items starting from then as
	 * the place to insert replaced items.
	 * @param count The number of items to remove.
	 * @param replacement The items to insert at index.
	 * @param factory The factory method for creating the new array.
	 */
	public static <T> T[] spliceArray(T[] source, int index, int count, T[] replacement, UnaryFunction<Integer, T[]> factory) {
		// A negative index counts from the end when it stays in range: length 5 with index -2
		// gives 3. Index -6 stays negative and throws below.
		if (index < 0 && ArrayLengths.objectArrayLength(source) + index >= 0) {
			index += ArrayLengths.objectArrayLength(source);
		}
		if (index < 0 || count < 0 || index + count > ArrayLengths.objectArrayLength(source)) {
			throw new RuntimeException(new Exception(Strings.format(
				"Cannot splice {0} items at index {1} from an array of length {2}.",
				IntegerFormatter.format(count),
				IntegerFormatter.format(index),
				IntegerFormatter.format(ArrayLengths.objectArrayLength(source))
			)));
		}
		int extraSize = replacement == null ? 0 : ArrayLengths.objectArrayLength(replacement);
		// Result length is source + replacement - count: 5 + 3 - 2 gives 6. A null replacement
		// inserts nothing.
		T[] result = (T[])factory.invoke((ArrayLengths.objectArrayLength(source) + extraSize) - count);
		int resultIndex = 0;
		int i;
		// Copies the head, then the replacement, then the tail after the removed range.
		for (i = 0; i < index; i++) {
			result[resultIndex++] = source[i];
		}
		for (i = 0; i < extraSize; i++) {
			result[resultIndex++] = replacement[i];
		}
		for (i = index + count; i < ArrayLengths.objectArrayLength(source); i++) {
			result[resultIndex++] = source[i];
		}
		return result;
	}

	/**
	 * Inserts objects into an array at a specified index.
	 *
	 * @param source The array to insert items into.
	 * @param index An index to insert items into.
	 * @param replacement The items to insert at index.
	 * @param factory The factory method for creating the new array.
	 */
	public static <T> T[] insertArray(T[] source, int index, T[] replacement, UnaryFunction<Integer, T[]> factory) {
		return spliceArray(source, index, 0, replacement, factory);
	}

	/**
	 * Converts a list of integers into an array of integers.
	 *
	 * @param list The list of integers.
	 */
	public static int[] toIntArray(ArrayList<Integer> list) {
		int[] array = new int[Lists.size(list)];
		for (int i = 0; i < ArrayLengths.intArrayLength(array); i++) {
			Lists.identity(list);
			// Unboxing a null element throws NullPointerException.
			array[i] = (list.get(i)).intValue();
		}
		return array;
	}

	/**
	 * Converts a list of longs into an array of longs.
	 *
	 * @param list The list of longs.
	 */
	public static long[] toLongArray(ArrayList<Long> list) {
		long[] array = new long[Lists.size(list)];
		for (int i = 0; i < ArrayLengths.longArrayLength(array); i++) {
			Lists.identity(list);
			array[i] = (list.get(i)).longValue();
		}
		return array;
	}

	/**
	 * Converts a list of strings into an array of strings.
	 *
	 * @param list The list of strings.
	 */
	public static String[] toStringArray(ArrayList<String> list) {
		String[] array = new String[Lists.size(list)];
		for (int i = 0; i < ArrayLengths.objectArrayLength(array); i++) {
			Lists.identity(list);
			array[i] = list.get(i);
		}
		return array;
	}
}
