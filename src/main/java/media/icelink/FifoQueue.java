package media.icelink;

import java.util.ArrayDeque;

/**
 * A first-in, first-out queue. Not synchronized: callers lock it.
 */
public class FifoQueue<T> {

    private final ArrayDeque<T> items = new ArrayDeque<T>();

    public void enqueue(T item) {
        this.items.addLast(item);
    }

    /**
     * Removes and returns the oldest item, or null if the queue is empty.
     */
    public T dequeue() {
        return this.items.pollFirst();
    }

    /**
     * Returns the oldest item without removing it, or null if the queue is empty.
     */
    public T peek() {
        return this.items.peekFirst();
    }

    public int getCount() {
        return this.items.size();
    }
}
