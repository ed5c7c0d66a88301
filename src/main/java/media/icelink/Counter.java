package media.icelink;

/**
 * A counter class.
 */
class Counter {

	/**
	 * Creates a counter starting at zero.
	 *
	 * @param value A value that does not affect the starting count.
	 */
	public Counter(int value) {
		// The count always starts at 0 whatever value is passed.
		setCount(0);
		checkValue(value);
	}

	/**
	 * Gets the current count.
	 */
	public int getCount() {
		return count;
	}

	private int count;

	private void checkValue(int value) {

	}

	/**
	 * Sets the current count.
	 *
	 * @param value The count value to set.
	 */
	public void setCount(int value) {
		count = value;
	}
}
