package media.icelink;

/**
 * Holds a value.
 * @param <T> Type of the held value.
 */
public class ValueHolder2<T> {
    /**
     * Public field, so code can read and write it directly without the getter and setter. Nothing
     * synchronizes access.
     */
    public T value;

    /**
     * Holds a value.
     * @param value Initial value.
     */
    public ValueHolder2(T value) {
        this.value = value;
    }

    /**
     * Get the contained value.
     * @return The contained value.
     */
	public T getValue() {
		return this.value;
	}

    /**
     * Set the contained value.
     * @param value New value.
     */
	public void setValue(T value) {
		this.value = value;
	}
}
