package media.icelink;

import java.util.ArrayList;

/**
 * First-in, first-out queue of chunks. Items are appended at the tail and taken from the head, so
 * dequeue returns them in the order they were enqueued.
 */
class ItemQueue
{
    /**
     * Initializes a new instance.
     */
    public ItemQueue()
    {
        items = new ArrayList<SctpChunk>();
    }

    /**
     * Holds the data.
     */
    private ArrayList<SctpChunk> items = new ArrayList<SctpChunk>();

    /**
     * Dequeues an item.
     * @return The item, or null if the queue is empty.
     */
    public SctpChunk dequeue()
    {
        SctpChunk result = null;

        // An empty queue yields null instead of throwing.
        if (items != null && Lists.size(items) > 0)
        {
            Lists.identity(items);
            result = items.get(0);
            Lists.removeAt(items, 0);
        }

        return result;
    }

    /**
     * Enqueues an item.
     * @param item The item to enqueue.
     */
    public void enqueue(SctpChunk item)
    {
        items.add(item);
    }

    /**
     * Gets the number of items in the queue.
     * @return The number of items in the queue.
     */
    public int size()
    {
        return Lists.size(items);
    }

    /**
     * Clear the list.
     */
    public void clear()
    {
        items.clear();
    }
}
