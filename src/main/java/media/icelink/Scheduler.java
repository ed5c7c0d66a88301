/*
 * Runs timed tasks from one background loop. Tasks live in a map by key, guarded by the wakeSignal
 * monitor. The loop sleeps until the earliest next run among unsuspended tasks, or until a
 * schedule, resume or stop signals it. Each pass finds due tasks, sets their next run and removes
 * finished ones. It then runs the callbacks on worker threads and waits for them before the next
 * pass.
 */
package media.icelink;

import java.util.ArrayList;
import java.util.HashMap;

public class Scheduler {
	private static ILogger log = Log.getLoggerFor(Scheduler.class);

	private BackgroundWorker loopThread;
	private Object lock;
	/**
	 * Counts the run callbacks of the current pass that have not yet finished; the loop waits
	 * until it reaches zero.
	 */
	private int pendingCount;
	private Promise<Object> stopResult;
	private volatile boolean running = false;
	private boolean started = false;
	private WaitSignal wakeSignal = new WaitSignal();
	private WaitSignal drainSignal = new WaitSignal();
	private HashMap<String, TimeSource> tasksByKey = new HashMap<String, TimeSource>();

	public Scheduler(Object lock)	{

		this.lock = lock;

	}

	/**
	 * Runs the callback on a worker thread and logs whatever it throws. With decrementPending the
	 * count drops afterwards, even when there is no callback, so the drain wait can end.
	 */
	private void scheduleCallback(final Handler2<TimeSource> callback, final TimeSource task, final boolean decrementPending) {

		if (callback != null)	{

			BackgroundWorker.runAsync(new Action() {

				@Override
				public void invoke() {

					try	{
						callback.invoke(task);
					}
					catch (Exception ex)	{
						log.debugException("Scheduled callback threw unexpected exception.", ex);
					}

					if (decrementPending)	{
						synchronized (drainSignal)	{
							if (--pendingCount <= 0)	{
								drainSignal.signal();
							}
						}
					}

				}
			});

		}
		else if (decrementPending)	{
			synchronized (drainSignal)	{
				if (--pendingCount <= 0)	{
					drainSignal.signal();
				}
			}
		}

	}

	public static long now() {

		return UnixTime.getNowUnixMilliseconds();

	}

	private void runLoop(final BackgroundWorker thread) {

		ArrayList<TimeSource> expired = new ArrayList<TimeSource>();
		ArrayList<TimeSource> timedOut = new ArrayList<TimeSource>();
		ArrayList<TimeSource> suspended = new ArrayList<TimeSource>();
		long now = 0;
		TimeSource task = null;

		while (running) {

			thread.pauseWorker();

			synchronized (wakeSignal) {

				now = now();

				// Calculate wait period.
				int waitTime = getNoTimeout();
				for (String key : MapUtil.keys(tasksByKey))	{
					ValueHolder2<TimeSource> valueHolder1 = new ValueHolder2<TimeSource>(task);
					boolean f = MapUtil.getIfPresent(tasksByKey, key, valueHolder1);
					task = valueHolder1.getValue();
					if (f && task != null && !task.isSuspended()) {
						int sleepTime = MathUtils.maxInt(0, (int) (task.getNextRunTime() - now));
						// The smallest sleep wins, so tasks due in 50 and 20 ms give a 20 ms wait.
						if (waitTime == getNoTimeout() || waitTime > sleepTime) {
							waitTime = sleepTime;
						}
					}
				}

				// Wait for the next expiration or a wake-up signal.
				if (waitTime != getNoTimeout()) {
					wakeSignal.waitFor(waitTime);
				}
				else {
					wakeSignal.waitIndefinitely();
				}

				if (!running) {
					stopResult.resolve(null);
					return;
				}

				now = now();
				expired.clear();
				timedOut.clear();

				// Build expired, timed-out, and suspended lists.
				for (String key : MapUtil.keys(tasksByKey))	{
					ValueHolder2<TimeSource> valueHolder2 = new ValueHolder2<TimeSource>(task);
					boolean f = MapUtil.getIfPresent(tasksByKey, key, valueHolder2);
					task = valueHolder2.getValue();

					if (f && task != null && !task.isSuspended()) {

						boolean firstRun = task.getRunCount() == 0;
						boolean throttle = task.getMaxRuns() != TimeSource.getUnsetValue();
						boolean networkThrottle = throttle && task.getMaxRuns() <= task.getRunCount();
						boolean networkWarn = throttle && task.getMaxRuns() <= task.getRunCount() + 1;
						boolean timeout = task.getTimeout() != TimeSource.getUnsetValue();
						// True while the time since the first run, minus suspended time, is under
						// the timeout. For example, timeout 1000, first run at 0, 200 suspended
						// and now 1100 gives 900, still inside. A task with no timeout, or on its
						// first run, always passes.
						boolean userWarn = !timeout || firstRun || now - task.getFirstRunTime() - task.getSuspendedDuration() < task.getTimeout();

						// Tasks past their count or time limit finish and are removed; only the
						// ones past the time limit get the timeout callback.
						if (networkThrottle || !userWarn) {
							suspended.add(task);
							task.setFinished(true);
							if (!userWarn) {
								timedOut.add(task);
							}
						}
						else {

							// Check expiration and schedule.
							if (task.getNextRunTime() <= now) {
								expired.add(task);
								if (firstRun) {
									task.setFirstRunTime(now);
								}

								// Determine next expiration.
								task.setInterval((int) MathUtils.floor(task.getInterval() * task.getIntervalMultiplier()));
								task.setRunCount(task.getRunCount() + 1);
								// True when the next run would fall past the timeout; for example,
								// timeout 1000 and interval 200 with 850 elapsed exceeds 800.
								boolean isError = timeout && now - task.getFirstRunTime() - task.getSuspendedDuration() > task.getTimeout() - task.getInterval();
								if (!isError && !networkWarn) {
									task.setNextRunTime(task.getInterval() + now);
								}
								else if (isError) {
									task.setFinished(true);
									// The task stays scheduled. With no suspended time, the pass
									// at this moment sees 1001 elapsed for a 1000 timeout and
									// moves the task to the timed-out list.
									task.setNextRunTime(task.getFirstRunTime() + task.getTimeout() + 1);
								}
								else if (networkWarn) {
									// The last allowed run still fires this pass, but the task is
									// then removed and gets no timeout callback.
									suspended.add(task);
									task.setFinished(true);
								}
							}
						}
					}
				}

				// Unschedule suspended and timed-out tasks.
				for (TimeSource t : suspended) {
					unschedule(t);
				}
				suspended.clear();
			}

			// Run callbacks or error callbacks.
			pendingCount = Lists.size(expired);
			for (TimeSource t : expired) {
				if (t != null)	{
					Handler2<TimeSource> callback = t.getCallback();
					t.setLastRunTime(now);
					scheduleCallback(callback, t, true);

					if (t.isRunTracked()) {
						t.trackRun(t.getRunCount(), now);
					}
				}
			}
			expired.clear();
			for (TimeSource t : timedOut) {
				if (t != null)	{
					scheduleCallback(t.getTimeoutCallback(), t, false);
				}
			}
			timedOut.clear();

			synchronized (drainSignal)	{
				if (pendingCount > 0) {
					drainSignal.waitIndefinitely();
				}
			}

			thread.resumeWorker();

		}

		stopResult.resolve(null);

	}

	/**
	 * On resume, the time spent suspended is added to the suspended duration and pushes the next
	 * run back, but only for tasks that have run. For example, suspended at 5000 and resumed at
	 * 5300 delays the next run by 300.
	 */
	private void onSuspendedChanged(TimeSource task)	{

		if (task.isSuspended()) {
			task.setSuspendedTime(now());
		}
		else {
			synchronized (wakeSignal) {
				task.setResumedTime(now());
				if (task.getSuspendedTime() != TimeSource.getUnsetValue()) {
					long difference = task.getResumedTime() - task.getSuspendedTime();
					if (difference > 0) {
						if (task.getRunCount() > 0) {
							task.setSuspendedDuration(task.getSuspendedDuration() + difference);
							task.setNextRunTime(task.getNextRunTime() + difference);
						}
					}
				}
				wakeSignal.signal();
			}
		}

	}

	/**
	 * A key already present only moves its next run earlier, to now plus the initial delay; a new
	 * key is added and hooked for suspend changes. Suspended tasks do not wake the loop.
	 */
	public void schedule(TimeSource task) {
		synchronized(wakeSignal) {
			if (tasksByKey.containsKey(task.getKey())) {
				if (task.getNextRunTime() > now() + task.getInitialDelay()) {
					task.setNextRunTime(now() + task.getInitialDelay());
				}
			}
			else {
				task.setNextRunTime(now() + task.getInitialDelay());
				MapUtil.asMap(tasksByKey);
				MapUtil.putEntry(tasksByKey, task.getKey(), task);
				task.setOnSuspendedChanged(new IdentifiedCallback<TimeSource>() {

					@Override
					public void invoke(TimeSource data) {

						Scheduler.this.onSuspendedChanged(data);

					}

					@Override
					public String getId() {

						return "fm.icelink.Scheduler.processSuspendedStatusChanged";

					}

				});
			}
			if (!task.isSuspended()) {
				wakeSignal.signal();
			}
		}
	}

	public boolean isScheduled(TimeSource task)	{

		synchronized (wakeSignal)	{

			return tasksByKey.containsKey(task.getKey());

		}

	}

	public boolean unschedule(TimeSource task)	{

		if (task != null)	{

			synchronized (wakeSignal)	{

				String key = task.getKey();
				ValueHolder2<TimeSource> valueHolder3 = new ValueHolder2<TimeSource>(task);
				boolean f = MapUtil.getIfPresent(tasksByKey, key, valueHolder3);
				task = valueHolder3.getValue();
				if (f)	{
					task.setOnSuspendedChanged(null);
					MapUtil.removeKey(tasksByKey, key);
					return true;
				}

				return false;

			}

		}

		return false;

	}

	/**
	 * The started flag is never cleared, so later calls, even after stop, return false.
	 */
	public boolean start() {

		synchronized (lock) {
			if (started)	{
				return false;
			}
			started = true;
		}
		running = true;

		loopThread = new BackgroundWorker(new NamedHandler<BackgroundWorker>() {

			@Override
			public void invoke(BackgroundWorker worker) {

				runLoop(worker);

			}

			@Override
			public String getId() {

				return "fm.icelink.Scheduler.loop";

			}

		});

		loopThread.start();

		return true;

	}

	/**
	 * The promise is resolved by the loop thread when it exits; it is rejected if the scheduler
	 * never started or is already stopped.
	 */
	public Future<Object> stop() {

		synchronized (lock) {
			if (!started)	{
				Promise<Object> stopResult = new Promise<Object>();
				stopResult.reject(new Exception("Scheduler has never been started."));
				return stopResult;
			}
		}

		synchronized (wakeSignal) {
			if (!running) {
				Promise<Object> stopResult = new Promise<Object>();
				stopResult.reject(new Exception("Scheduler has already been stopped."));
				return stopResult;
			}
			stopResult = new Promise<Object>();
			running = false;
			wakeSignal.signal();
		}

		return stopResult;

	}

	private static int getNoTimeout() {

		return -1;

	}

	/**
	 * Monitors are reentrant, so the nested locks do not block; the reset run count makes the next
	 * pass restart the timeout window.
	 */
	public void reschedule(TimeSource task) {

		synchronized (wakeSignal) {
			unschedule(task);
			task.setRunCount(0);
			schedule(task);
		}

	}

}
