package media.icelink;

/**
 * A function that takes no arguments and returns a value.
 */
public interface Supplier<T> {
    T invoke();
}
