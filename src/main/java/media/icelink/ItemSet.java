package media.icelink;

/**
 * Represents a set of items.
 */
public class ItemSet<T> 
{
	
	/**
	 * Items are kept in a queue, so remove and contains act on the next queued item rather than
	 * looking up a given one.
	 */
	private ThreadSafeQueue<T> items;
	
	/**
	 * Initializes a new instance of the {@link media.icelink.ItemSet ItemSet} class.
     */
	public ItemSet()
	{
		items = new ThreadSafeQueue<T>();
	}
	
	/**
	 * Adds this item to the set.
	 * @param item Item.
     */
	public void add(T item)
	{
		items.add(item);
	}
	
	/**
	 * Gets the number of items in the set.
	 * @return The number of items in the set.
     */
	public int size()
	{
		return items.size();
	}
	
	/**
	 * Gets a value indicating whether or not the set contains any items.
	 * @return Value indicating whether or not the set contains any items.
     */
	public boolean isEmpty()
	{
		return items.isEmpty();
	}
	
	/**
	 * Attempts to take an item from the set.
	 * @param ret Holder for the item taken from the set.
	 * @return Value indicating whether or not the take attempt succeeded.
     */
	public boolean remove(ValueHolder2<T> ret)
	{
		// Returns false instead of an item when nothing can be taken; read the holder only after a
		// true result.
		return items.tryDequeue(ret);
	}
	
	/**
	 * Checks whether or not the set contains an item.
	 * @param ret Holder for the next item available in the set.
	 * @return Value indicating whether or not the set contains an item.
     */
	public boolean contains(ValueHolder2<T> ret)
	{
		// Unlike remove, this leaves the item in the set.
		return items.tryPeek(ret);
	}
	
}
