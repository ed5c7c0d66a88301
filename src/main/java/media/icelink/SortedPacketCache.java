package media.icelink;

import java.util.HashMap;

/**
 * Chunks are kept in a list sorted by TSN, and in a map from each TSN's text form to its list
 * node. Both must change together under lock.
 */
abstract class SortedPacketCache 
{
    protected SortedPacketCache()
    {
        entriesByKey = new java.util.HashMap<String, ListNode<SctpDataChunk>> ();
        sortedList = new NodeList<SctpDataChunk> ();
        lock = new Object();
    }

    HashMap<String, ListNode<SctpDataChunk>> entriesByKey;

    NodeList<SctpDataChunk> sortedList;

    Object lock;

    /**
     * Adds an item to the cache.
     * @param data The data to add.
     */
    public void add(SctpDataChunk data)
    {
        synchronized (lock)
        {
            // Determine where to place the new node.
            ListNode<SctpDataChunk> n = sortedList.getFirst();
            boolean added = false;
            ListNode<SctpDataChunk> newNode = null;
            if (n == null)
            {
                // The first chunk in an empty cache is simply appended.
                newNode = sortedList.addLast(data);
                added = true;
            }

            while (!added)
            {
                // Is the current node's key larger than the data's key and
                // has the data's key wrapped around?
                // If yes then we insert into the previous index
                if ((SctpDataChunk.compareTsn(n.getValue().getTsn(), data.getTsn()) == 1))
                {
                    newNode = (ListNode<SctpDataChunk>) sortedList.addBefore(n, data);
                    added = true;
                }
                // Continue?
                else
                {
                    if (n.getNext() != null)
                    {
                        n = n.getNext();
                    }
                    else
                    {
                        // A chunk that no node ranks after goes at the tail.
                        newNode = sortedList.addLast(data);
                        added = true;
                    }
                }
            }

            // Add to hash map for quick lookup later.
            MapUtil.putValue(entriesByKey, LongStrings.toText(data.getTsn()), newNode);
        }
    }

    /**
     * Determines whether the cache contains the given key.
     * @param key The key to search for.
     * @return Returns true if the key exists; otherwise, false.
     */
    public boolean contains(long key)
    {
        synchronized (lock)
        {
            return entriesByKey.containsKey(LongStrings.toText(key));
        }
    }

    /**
     * Gets the data at the given key.
     * @param key The key to search for.
     * @return T.
     */
    public SctpDataChunk get(long key)
    {
        synchronized (lock)
        {
            // contains takes the same monitor again. Java monitors are reentrant, so this nesting
            // does not block.
            if (contains(key))
            {
                MapUtil.asMap(entriesByKey);
                return entriesByKey.get(LongStrings.toText(key)).getValue();
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Gets the size of the cache.
     * @return int.
     */
    public int size()
    {
        synchronized (lock)
        {
            return MapUtil.size(entriesByKey);
        }
    }

    /**
     * Gets the latest key from the cache.
     * @return long.
     */
    public long getLatestKey()
    {
        synchronized (lock)
        {
            // An empty cache gives -1.
            return sortedList.getLast() == null ? -1 : sortedList.getLast().getValue().getTsn();
        }
    }

    /**
     * Gets the value with the greatest key less than the given key, or null if there is no such key.
     * @param key The key to get the next lowest key for.
     * @return T.
     */
    public SctpDataChunk getFloor(long key)
    {
        synchronized (lock)
        {
            // Does the same key exist in the cache?
            if (contains(key))
            {
                MapUtil.asMap(entriesByKey);
                // For a known key the answer is the list neighbour, so no scan is needed.
                ListNode<SctpDataChunk> n = entriesByKey.get(LongStrings.toText(key)).getPrevious();
                return n == null ? null : n.getValue();
            }
            else
            {
                // Search the sorted list until we find the next lowest key.
                for (ListNode<SctpDataChunk> n = sortedList.getLast(); n != null; n = n.getPrevious())
                {
                    if ((SctpDataChunk.compareTsn(n.getValue().getTsn(), key) == 2))
                    {
                        return n.getValue();
                    }
                    else if (SctpDataChunk.compareTsn(n.getValue().getTsn(), key) == 0)
                    {
                        return n.getPrevious() == null ? null : n.getPrevious().getValue();
                    }
                }

                return null;
            }
        }
    }

    /**
     * Gets the value with the smallest key greater than the given key, or null if there is no such key.
     * @param key The key to get the next highest key for.
     * @return T.
     */
    public SctpDataChunk getCeiling(long key)
    {
        synchronized (lock)
        {
            // Does the same key exist in the cache?
            if (contains(key))
            {
                MapUtil.asMap(entriesByKey);
                ListNode<SctpDataChunk> n = entriesByKey.get(LongStrings.toText(key)).getNext();
                return n == null ? null : n.getValue();
            }
            else
            {
                // Search the sorted list until we find the next highest key.
                for (ListNode<SctpDataChunk> n = sortedList.getFirst(); n != null && n.getValue() != null; n = n.getNext())
                {
                    // This scans from the head for the first node that compareTsn ranks as 1
                    // (later) against the key.
                    if ((SctpDataChunk.compareTsn(n.getValue().getTsn(), key) == 1))
                    {
                        return n.getValue();
                    }
                    else if (SctpDataChunk.compareTsn(n.getValue().getTsn(), key) == 0)
                    {
                        return (n.getNext() == null || n.getNext().getValue() == null) ? null : n.getNext().getValue();
                    }
                }

                return null;
            }
        }
    }

    /**
     * Gets all keys in descending order.
     * @return The keys.
     */
    public long[] getKeys()
    {
        synchronized (lock)
        {
            // Iterate through all the list in descending order adding the
            // keys to the result.
            long[] results = new long[MapUtil.size(entriesByKey)];
            int index = 0;
            for (ListNode<SctpDataChunk> n = sortedList.getLast(); n != null; n = n.getPrevious())
            {
                results[index] = n.getValue().getTsn();
                index++;
            }
            return results;
        }
    }

    /**
     * Removes entries, walking up from the earliest key, until compareTsn(tsn, key) returns 2.
     * @param tsn The key to compare against.
     */
    public void removeBefore(long tsn)
    {
        synchronized (lock)
        {
            ListNode<SctpDataChunk> next;
            // Removal runs from the head and stops at the first node where compareTsn(tsn, node
            // TSN) is 2, a node later than tsn. That node and everything after it are kept.
            for (ListNode<SctpDataChunk> n = sortedList.getFirst(); n != null; n = next)
            {
                if (SctpDataChunk.compareTsn(tsn, n.getValue().getTsn()) == 2)
                {
                    break;
                }

                // The next node is captured before this node is unlinked.
                next = n.getNext();
                MapUtil.removeKey(entriesByKey, LongStrings.toText(n.getValue().getTsn()));
                sortedList.remove(n.getValue());
            }
        }
    }

    /**
     * Removes a value at the given key.
     * @param key The key of the value to be removed.
     * @return boolean.
     */
    public boolean remove(long key)
    {
        synchronized (lock)
        {
            // An unknown key returns false and leaves both structures untouched.
            SctpDataChunk data = get(key);
            if (data == null)
            {
                return false;
            }

            ValueHolder2<ListNode<SctpDataChunk>> holder = new ValueHolder2<ListNode<SctpDataChunk>>(null);
            boolean result = MapUtil.getIfPresent(entriesByKey, LongStrings.toText(key), holder);
            ListNode<SctpDataChunk> n = holder.getValue();

            if (result)
            {
                sortedList.removeNode(n);
            }

            MapUtil.removeKey(entriesByKey, LongStrings.toText(key));
            return true;
        }
    }

    /**
     * Removes all items from the cache.
     */
    public void clear()
    {
        synchronized (lock)
        {
            entriesByKey.clear();
            // The map and the list are cleared together to keep them in step.
            sortedList.clear();
        }
    }
}
