package media.icelink;

/**
 * Represents an asynchronous Log class.
 */
class AsyncLogger extends LoggerBase
{
	private static volatile boolean running;

	private static ItemSet<LogRecord> pending = new ItemSet<LogRecord>();

	private static ControlWrapper signal = new ControlWrapper();

	private static BackgroundWorker worker = new BackgroundWorker(new IdentifiedCallback<BackgroundWorker>()
	{
		@Override
		public void invoke(BackgroundWorker worker)
		{ AsyncLogger.logLoop(worker); }

		@Override
		public String getId() { return "fm.icelink.AsyncLogger.logLoop"; }

	});

	private static ValueHolder4 gate = new ValueHolder4();

	private static void logLoop(BackgroundWorker worker)
	{
		while (running)
		{
			while (!pending.isEmpty())
			{
				pending.size();

				LogRecord current;
				ValueHolder2<LogRecord> currentTmp = new ValueHolder2<LogRecord>(null);
				boolean got = pending.remove(currentTmp);
				current = currentTmp.getValue();

				if (got)
				{
					LoggerBase.dispatch(current);

				}

			}
			signal.stop();
		}
	}

	/**
	* Creates a new instance of the <code>AsyncLogger</code> class.
	* @param tag The tag which identifies the log records being logged.
	*/
	public AsyncLogger(String tag)
	{
		super(tag);
	}

	/**
	* When overridden in a derived class, logs a record to the underlying logging system.
	*/
	@Override
	protected void emit(LogRecord record)
	{
		if (Log2.hasListeners())
		{
			if (!running && gate.isZero())
			{
				synchronized (AsyncLogger.class)
				{
					if (!running)
					{
						running = true;
						worker.start();
					}
				}
				gate.increment();
			}
			pending.add(record);
			signal.start();
		}
	}

}
