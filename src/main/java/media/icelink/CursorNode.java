package media.icelink;

/**
 * A node of a singly linked list that a {@link Cursor2} walks.
 */
public class CursorNode<T> {

    private final T value;
    private final CursorNode<T> next;

    public CursorNode(T value, CursorNode<T> next) {
        this.value = value;
        this.next = next;
    }

    public T getValue() {
        return this.value;
    }

    public CursorNode<T> getNext() {
        return this.next;
    }
}
