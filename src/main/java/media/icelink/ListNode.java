package media.icelink;

/**
 * A node of a NodeList: its value and its neighbours.
 */
class ListNode<T> {

    T value;
    ListNode<T> next;
    ListNode<T> previous;

    ListNode(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public ListNode<T> getNext() {
        return next;
    }

    public ListNode<T> getPrevious() {
        return previous;
    }
}
