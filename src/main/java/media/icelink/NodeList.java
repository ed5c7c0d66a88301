package media.icelink;

/**
 * A doubly linked list that hands out its nodes, so that a caller can keep a node and later insert
 * before it or remove it without a search.
 */
class NodeList<T> {

    private ListNode<T> first;
    private ListNode<T> last;

    public ListNode<T> getFirst() {
        return first;
    }

    public ListNode<T> getLast() {
        return last;
    }

    public ListNode<T> addLast(T value) {
        ListNode<T> node = new ListNode<T>(value);
        node.previous = last;
        if (last == null) {
            first = node;
        } else {
            last.next = node;
        }
        last = node;
        return node;
    }

    public ListNode<T> addBefore(ListNode<T> node, T value) {
        ListNode<T> added = new ListNode<T>(value);
        added.next = node;
        added.previous = node.previous;
        if (node.previous == null) {
            first = added;
        } else {
            node.previous.next = added;
        }
        node.previous = added;
        return added;
    }

    public void removeNode(ListNode<T> node) {
        if (node.previous == null) {
            first = node.next;
        } else {
            node.previous.next = node.next;
        }
        if (node.next == null) {
            last = node.previous;
        } else {
            node.next.previous = node.previous;
        }
        node.next = null;
        node.previous = null;
    }

    /**
     * Removes the first node that holds the value; false if there is none.
     */
    public boolean remove(T value) {
        for (ListNode<T> node = first; node != null; node = node.next) {
            if (Asn1Utils.areEqual(node.value, value)) {
                removeNode(node);
                return true;
            }
        }
        return false;
    }

    public void clear() {
        first = null;
        last = null;
    }
}
