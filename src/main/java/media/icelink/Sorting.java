package media.icelink;

import java.util.List;

/**
 * Sorts a list in place with a comparer that answers a Comparison; equal items keep their order.
 */
class Sorting {

    public static <T> void sort(List<T> list, final BinaryFunction<T, T, Comparison> comparer) {
        java.util.Collections.sort(list, new java.util.Comparator<T>() {
            public int compare(T x, T y) {
                Comparison result = comparer.invoke(x, y);
                return result == Comparison.Negative ? -1 : (result == Comparison.Positive ? 1 : 0);
            }
        });
    }
}
