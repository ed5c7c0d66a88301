/*
 * Keeps a duplicate-free list of items guarded by a private lock and lets subclasses react to
 * changes through hook methods. Each change calls onAdded or onRemoved while the lock is held, and
 * afterAdded or afterRemoved once it is released. Subclasses supply copyToArray, which builds the
 * typed arrays used by toArray and clear.
 */
package media.icelink;

import java.util.ArrayList;

public abstract class ObservableCollection<T, TCollection extends ObservableCollection<T, TCollection>>
{
	private ArrayList<T> items = new ArrayList<T>();
	private Object lock = new Object();
	
	protected ObservableCollection()
	{
	}
	
	protected void onAdded(T item)
	{
	}
	
	/**
	 * Returns false for null or for an item already present by equals. afterAdded runs only when
	 * the item was actually added.
	 */
	public boolean add(T item)
	{
		boolean result = false;
		if (item != null)
		{
			synchronized (lock)
			{
				if (!items.contains(item))
				{
					result = true;
					items.add(item);
					onAdded(item);
				}
			}
			if (result)
			{
				afterAdded(item);
			}
		}
		return result;
	}
	
	protected void afterAdded(T item)
	{
	}
	
	/**
	 * Adds the provided (non-<tt>null</tt>) array of items to this collection.
	 */
	public void addAll(T[] items)
	{
		if (items != null)
		{
			// Items added under the lock are remembered so that afterAdded runs for each, in array
			// order, after the lock is released. A value repeated in the array is added only once.
			ArrayList<T> addedItems = new ArrayList<T>();
			
			synchronized (lock)
			{
				for (T item : items)
				{
					if (!this.items.contains(item))
					{
						this.items.add(item);
						addedItems.add(item);
						onAdded(item);
					}
				}
			}
			
			for (T addedItem : addedItems)
			{
				afterAdded(addedItem);
			}
		}
	}
	
	/**
	 * The number of elements in this collection.
	 */
	public int size()
	{
		return Lists.size(items);
	}
	
	public T peek()
	{
		// Returns the first item without removing it, or null when empty.
		synchronized (lock)
		{
			if (Lists.size(items) > 0)
			{
				Lists.identity(items);
				return items.get(0);
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * The elements of this collection, in an array.
	 * Changing any member of the returned array will not change this collection.
	 * Use add(), remove() and clear() for that.
	 */
	public T[] toArray()
	{
		synchronized (lock)
		{
			return copyToArray(items);
		}
	}
	
	protected abstract T[] copyToArray(ArrayList<T> list);
	
	protected abstract TCollection self();
	
	protected void onRemoved(T item)
	{
	}
	
	public boolean remove(T item)
	{
		boolean result = false;
		if (item != null)
		{
			synchronized (lock)
			{
				if (items.remove(item))
				{
					result = true;
					onRemoved(item);
				}
			}
			if (result)
			{
				afterRemoved(item);
			}
		}
		return result;
	}
	
	protected void afterRemoved(T item)
	{
	}
	
	public void clear()
	{
		Object[] clonedItems;
		// Swaps in a new list rather than clearing the old one, so the snapshot stays intact for
		// onRemoved under the lock and afterRemoved after it.
		synchronized (lock)
		{
			clonedItems = copyToArray(items);
			items = new ArrayList<T>();
			for (Object item : clonedItems)
			{
				onRemoved((T)item);
			}
		}
		for (Object item : clonedItems)
		{
			afterRemoved((T)item);
		}
	}
	
	public void replaceAll(T[] items)
	{
		// Replaces the contents without calling any add or remove hook; a null array leaves the
		// collection empty.
		synchronized (lock)
		{
			this.items.clear();
			if (items != null)
			{
				Lists.addAllArray(this.items, items);
			}
		}
	}
}
