package media.icelink;

/**
 * A function that takes two arguments and returns a value.
 */
public interface BinaryFunction<T1, T2, R> {
    R invoke(T1 arg1, T2 arg2);
}
