package media.icelink;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A queue of frames kept in the order of a comparator: peek and dequeue give the lowest frame;
 * frames that compare equal leave in the order they came.
 */
class FrameQueue<T> {
    private final LinkedList<T> items = new LinkedList<T>();
    private final FrameComparator comparator;

    public FrameQueue(FrameComparator comparator) {
        this.comparator = comparator;
    }

    public synchronized void enqueue(T item) {
        ListIterator<T> it = items.listIterator(items.size());
        while (it.hasPrevious()) {
            if (comparator.invoke(it.previous(), item) != Comparison.Positive) {
                it.next();
                break;
            }
        }
        it.add(item);
    }

    public synchronized T peek() {
        return items.peekFirst();
    }

    public synchronized T dequeue() {
        return items.pollFirst();
    }

    public synchronized int getCount() {
        return items.size();
    }
}
