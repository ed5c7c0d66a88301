package media.icelink;

/// <summary>Helps when we need to know whether something happened, but don't care how many times.</summary>
public class ValueHolder4 {
	private AtomicCounter _counter = new AtomicCounter(0);

	public void increment() {
		_counter.compareAndSwap(0, 1);
	}

	public boolean isZero() {
		return _counter.get() == 0;
	}

	public boolean getIfSet() {
		// Reports true only when compareAndSwap returns 0.
		return _counter.compareAndSwap(0, 1) == 0;
	}
}
