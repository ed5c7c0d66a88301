package media.icelink;

/**
 * An operation that accepts three values of possibly different types.
 */
public interface TriConsumer<T1 extends Object, T2 extends Object, T3 extends Object>
{
    /**
     * Applies the operation to the specified values.
     * @param t the first value
     * @param u the second value
     * @param v the third value
     */
    public void accept(T1 t, T2 u, T3 v);
}
