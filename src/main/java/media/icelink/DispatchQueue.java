package media.icelink;

import java.util.ArrayList;

/**
 * An object which wraps invocations to a handler and ensures that they are dispatched in order over a single thread. For example,
 * if items are enqueued in this order: 1, 2, and 3, the objects are guaranteed to be dispatched to
 * the handler in that order.
 */
public class DispatchQueue<T> implements DispatchHandler<T>
{
	
	private static ILogger log = Log.getLoggerFor(DispatchQueue.class);

	private DispatchQueue()
	{
	}
	/**
	 * Instantiates an object which wraps invocations to a handler and ensures that they are dispatched in order over a single thread. Use this to run code over a dedicated thread.
	 * @param task A task which will be invoked with each dispatched queue item.
	 */
	public DispatchQueue(Callback2<T> task)
	{
		// When a task is set, the handler field is never used.
		this();
		this.taskInvoker = task;
	}
	/**
	 * Destroys this instance.
	 */
	@Override
	public void destroy()
	{
		
	}

	private UnaryFunction<T, Future<Object>> handler;
	private ArrayList<T> queue = new ArrayList<T>();
	private QueueLock queueLock = new QueueLock();

	private boolean dispatching = false;
	private AtomicCounter2 pendingCounter = new AtomicCounter2();
	private ControlWrapper idleEvent = new ControlWrapper();

	private DispatchHook beforeDispatch = new DispatchHook();
	private DispatchHook afterDispatch = new DispatchHook();
	
	private Callback2<T> taskInvoker;

	/**
	 * Runs on a single background worker until the queue is empty. Only handle starts it, and only
	 * when dispatching was false.
	 */
	private void startDispatch()
	{
		// Drains the queue on a background worker until it is empty.
		BackgroundWorker.runAsync(new Action()
		{
			@Override
			public void invoke()
			{
				boolean shouldContinue = true;
				while (shouldContinue)
				{

					beforeDispatch.enter();

					ArrayList<T> items = null;

					synchronized (queueLock)
					{
						if (Lists.size(queue) == 0)
						{
							// Clearing dispatching under the same lock as the empty check means an
							// item added just after this starts a new worker instead of waiting
							// unseen.
							dispatching = false;

							idleEvent.start();

							shouldContinue = false;
							// The batch's stretch ends here too, or the next worker thread waits for it.
							beforeDispatch.exit();
							break;
						}

						// Swaps in a fresh list so handle can keep adding while this batch runs
						// outside the lock.
						items = queue;
						queue = new ArrayList<T>();
					}

					for (T item : items)
					{
						// Decremented before the item runs, so the pending count excludes the item
						// in progress.
						pendingCounter.decrement();

						afterDispatch.enter();

						try
						{
							if (taskInvoker != null)
							{
								taskInvoker.invoke(item);
							}
							else
							{
								handler.invoke(item);
							}
						}
						catch (Exception ex)
						{
							// An exception from one item is logged, and the rest of the batch
							// still runs.
							log.debugException("Uncaught exception from dispatch queue task.", ex);
						}

						afterDispatch.exit();

					}

					beforeDispatch.exit();
				}
			}
		});
	}

	/**
	 * Handles dispatching an item in the queue.
	 * @param task The task to be invoked.
	 */
	@Override
	public void handle(T task)
	{
		// Counted before the item is enqueued, so the worker's decrement can never come before
		// this increment.
		pendingCounter.increment();

		boolean shouldStart = false;

		synchronized (queueLock)
		{
			queue.add(task);
			if (!dispatching)
			{
				dispatching = true;
				shouldStart = true;
			}
		}

		if (shouldStart)
		{
			startDispatch();
		}
	}

	/**
	 * Gets the number of tasks in the queue which have not yet been dispatched to the handler.
	 */
	public long getPendingCount()
	{
		return pendingCounter.getCount();
	}

	/**
	 * Blocks the current thread until the task queue is empty and the final task has been processed.
	 */
	public void waitUntilIdle()
	{
		while (getPendingCount() != 0 || isDispatching())
		{
			idleEvent.stop();
		}
	}

	private boolean isDispatching()
	{
		synchronized (queueLock)
		{
			return dispatching;
		}
	}
}
