package media.icelink;

import java.util.ArrayList;

/**
 * Represents a modified queue with atomic add, dequeue and peek operations.
 */
class ThreadSafeQueue<T>
{
    private ArrayList<T> items;

    /**
     * The number of items in this instance.
     */
    public int size()
    {
        return Lists.size(items);
    }

    /**
     * Determines if this instance is empty.
     */
    public boolean isEmpty()
    {
        return size() == 0;
    }

    /**
     * Create a new instance of ThreadSafeQueue.
     */
    public ThreadSafeQueue()
    {
        items = new ArrayList<T>();
    }

    /**
     * Enter an item into this instance.
     */
    public void add(T item)
    {
        // Add, tryDequeue and tryPeek all lock the list itself, so these calls never interleave.
        synchronized (items)
        {
            items.add(item);
        }
    }

    /**
     * Try to dequeue an item from this instance.
     */
    public boolean tryDequeue(ValueHolder2<T> itemHolder)
    {
        synchronized (items)
        {
            // The emptiness check runs inside the lock, so no other dequeue can empty the list
            // between the check and the get.
            if (isEmpty())
            {
                // The holder is set to null on failure, so a value from an earlier call never
                // survives.
                itemHolder.setValue(null);
                return false;
            }
            else
            {
                Lists.identity(items);
                // Items leave from index 0, so the order is first in, first out.
                itemHolder.setValue(items.get(0));
                Lists.removeAt(items, 0);
                return true;
            }
        }
    }

    /**
     * Try to peek the next item from this instance without dequeuing it.
     */
    public boolean tryPeek(ValueHolder2<T> itemHolder)
    {
        synchronized (items)
        {
            if (isEmpty())
            {
                itemHolder.setValue(null);
                return false;
            }
            else
            {
                Lists.identity(items);
                itemHolder.setValue(items.get(0));
                return true;
            }
        }
    }
}
