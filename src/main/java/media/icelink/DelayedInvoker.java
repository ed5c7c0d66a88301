/*
 * Runs a callback once, with a fixed argument, after a delay on a java.util.Timer thread, and lets
 * the pending run be cancelled. start and cancel share one lock. invokeCallback calls cancel
 * itself, so when a run races with an external cancel, the callback fires only if it clears the
 * timer first.
 */
package media.icelink;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedInvoker
{
	private Timer timer;
	private Object lock = new Object();
	private int delay = 0;
	private Callback2<Object> callback;
	private Object callbackArg;

	public DelayedInvoker(Callback2<Object> callback, Object callbackArg)
	{
		this.callback = callback;
		this.callbackArg = callbackArg;
	}

	private void invokeCallback()
	{
		boolean shouldInvoke = false;
		synchronized (this.lock)
		{
			// Clearing the timer here lets start be called again, and makes a later cancel return
			// false.
			if (this.cancel())
				shouldInvoke = true;
		}

		if (shouldInvoke)
		{
			if (this.callback != null)
				this.callback.invoke(this.callbackArg);
		}
	}

	public void start(int delay)
	{
		synchronized (this.lock)
		{
			// Only one pending run at a time is allowed.
			if (this.timer != null)
				throw new RuntimeException("Timer is currently active.");

			this.delay = delay;

			// Negative delays run at once, for example -50 becomes 0, because Timer.schedule
			// rejects negative delays.
			final int delayMs = MathUtils.maxInt(0, delay);

			this.timer = new Timer();
			this.timer.schedule(new TimerTask()
			{
				public void run()
				{
					invokeCallback();
				}
			}, delayMs);
		}
	}

	public boolean cancel()
	{
		synchronized (this.lock)
		{
			if (this.timer == null)
				return false;

			this.timer.cancel();
			this.timer = null;

			return true;
		}
	}
}
