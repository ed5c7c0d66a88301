/*
 * Wraps an AtomicLong so a long count can be changed and read from several threads, with each
 * method returning the value seen after its atomic update.
 */
package media.icelink;

import java.util.concurrent.atomic.AtomicLong;

public class AtomicCounter2
{
    // Properties / Methods

	public long add(long value)
	{
		return counter.addAndGet(value);
	}

	public long decrement()
	{
        return counter.decrementAndGet();
	}

	public long getCount()
	{
		return counter.get();
	}

	public long increment()
	{
        return counter.incrementAndGet();
	}

	public long subtract(long value)
	{
		return counter.addAndGet(0 - value);
	}

	AtomicLong counter = new AtomicLong();

    // Constructors

    public AtomicCounter2()
    {
        super();
    }

}
