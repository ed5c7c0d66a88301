package media.icelink;

import java.util.List;

/**
 * Object helpers (despite the name, nothing ASN.1-specific): null-safe equality, casts that give
 * null instead of throwing, and look-up of a registered listener by its id.
 */
public class Asn1Utils {

    /**
     * Whether the two values are equal; two nulls are equal.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(Object a, Object b) { return areEqual(a, b); }

    public static boolean equal(Object a, Object b) { return areEqual(a, b); }

    public static boolean equalValues(Object a, Object b) { return areEqual(a, b); }

    public static boolean compare(Object a, Object b) { return areEqual(a, b); }

    /**
     * Whether the two names are equal, ignoring case.
     */
    public static boolean isSameName(String a, String b) {
        return Strings.equalsWithComparison(a, b, StringComparison.OrdinalIgnoreCase);
    }

    /**
     * Whether the value is present and differs from the given false value.
     */
    public static boolean toBoolean(String value, String falseValue) {
        return value != null && !value.equals(falseValue);
    }

    /**
     * Gets the value as the given type, or null if it is not of that type.
     */
    public static <T> T tryCast(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static <T> T cast(Object value, Class<T> type) { return tryCast(value, type); }

    public static <T> T castTo(Object value, Class<T> type) { return tryCast(value, type); }

    public static <T> T castOrNull(Object value, Class<T> type) { return tryCast(value, type); }

    public static <T> T asType(Object value, Class<T> type) { return tryCast(value, type); }

    /**
     * Gets the first item of the list that has the given id, or null.
     */
    public static <T> T findById(List<T> items, String id) {
        for (T item : items) {
            if (item instanceof IdentifiableBase && areEqual(((IdentifiableBase) item).getId(), id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes every item whose id is the given one.
     */
    public static <T> void removeById(List<T> items, String id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            T item = items.get(i);
            if (item instanceof IdentifiableBase && areEqual(((IdentifiableBase) item).getId(), id)) {
                items.remove(i);
            }
        }
    }

    public static <T> T findListener(List<T> items, String id) { return findById(items, id); }

    public static <T> T findFrameListener(List<T> items, String id) { return findById(items, id); }

    public static <T> T findActionById(List<T> items, String id) { return findById(items, id); }

    public static <T> T findCallbackById(List<T> items, String id) { return findById(items, id); }
}
