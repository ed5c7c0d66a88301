package media.icelink;

import java.util.ArrayList;

class SynchronizedQueue<T>
{

	public SynchronizedQueue()
	{
		items = new ArrayList<T>();
	}

	public int size()
	{
		return Lists.size(this.items);
	}

	public boolean isEmpty()
	{
		return this.size() == 0;
	}

	public void add(T item)
	{
		synchronized (items)
		{
			items.add(item);
		}
	}
	
	/**
	 * Takes the earliest added item, so items come out in the order they were added. When empty,
	 * out is set to null and false is returned.
	 */
	public boolean tryDequeue(ValueHolder2<T> out)
	{
		synchronized (items)
		{
			if (isEmpty())
			{
				out.setValue(null);
				return false;
			}
			else
			{
				Lists.identity(items);
				out.setValue(items.get(0));
				Lists.removeAt(items, 0);
				return true;
			}
		}
	}

	private ArrayList<T> items;

}
