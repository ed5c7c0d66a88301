package media.icelink;

/**
 * <p>
 * A class with static methods for retrieving lengths of arrays with different types.
 * </p>
 **/
public class ArrayLengths
{
	/**
	 * <p>
	 * The length of an <code>byte</code> array.
	 * </p>
	 *
	 * @param array The array to be evaluated.
	 * @return The length of a <code>byte</code> array.
	 **/
	public static int byteArrayLength(byte[] array)
		{ return array.length; }

	/**
	 * <p>
	 * The length of an <code>int</code> array.
	 * </p>
	 *
	 * @param array The array to be evaluated.
	 * @return The length of an <code>int</code> array.
	 **/
	public static int intArrayLength(int[] array)
		{ return array.length; }

	/**
	 * <p>
	 * The length of an <code>long</code> array.
	 * </p>
	 *
	 * @param array The array to be evaluated.
	 * @return The length of an <code>long</code> array.
	 **/
	public static int longArrayLength(long[] array)
		{ return array.length; }

	/**
	 * <p>
	 * The length of an <code>object[]</code> array.
	 * </p>
	 *
	 * @param array The array to be evaluated.
	 * @return The length of an <code>Object[]</code> array.
	 **/
	public static int objectArrayLength(Object[] array)
		{ return array.length; }
}
