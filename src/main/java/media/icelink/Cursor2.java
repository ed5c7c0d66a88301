package media.icelink;

/**
 * A dynamic cursor that can be used to navigate a list of objects and
 * obtain the current value. Each cursor navigates through the
 * collection systematically, one list element at a time, and cannot
 * step backwards through the collection.
 * @param <T> Type of the list values.
 */
public class Cursor2<T> {

    private CursorNode<T> current;
    /**
     * Get the current node in the list.
     */
    public CursorNode<T> getCurrent() {
        return current;
    }

    /**
     * Get the current value in the list.
     * @return The current value.
     */
    public T getValue() {
        // Throws if moveNext has not yet returned true, because current is still null.
        return current.getValue();
    }

    private CursorNode<T> source;
    private boolean started;

    /**
     * A dynamic cursor that can be used to navigate a list of objects and
     * obtain the current value. Each cursor navigates through the
     * collection systematically, one list element at a time, and cannot
     * step backwards through the collection.
     * @param source The start node of the cursor.
     */
    public Cursor2(final CursorNode<T> source) {
        this.source = source;
    }

    /**
     * Move forward in the list to the next element and set the current
     * position in the list to the new element.
     * @return Whether there is a current element after moving.
     */
    public boolean moveNext() {
        // The first call lands on the source node itself, so the start node is visited. A null
        // source makes the first call return false.
        if (current == null && !started) {
            started = true;
            current = source;
        } else {
            // Once moveNext has returned false, current is null, so a further call throws here.
            current = current.getNext();
        }
        return (!(null == current));
    }
}
