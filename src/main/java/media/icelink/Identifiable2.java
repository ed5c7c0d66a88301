package media.icelink;

/**
 * Represents an object with an identifier.
 */
public interface Identifiable2<T1, T2, T3> extends TriConsumer<T1, T2, T3> {
	/**
	 * Gets the unique identifier.
	 */
	public String getId();
}
