package media.icelink;

/**
 * Holds a buffer, a count, a duration and a done flag. The error and complete callbacks are
 * optional.
 */
class BufferTransfer
{
	private DataBuffer2 buffer;
	private int count;
	private boolean done;
	
	/**
	 * The error callback.
	 */
	private Callback2<Exception> errorHandler;
	
	/**
	 * The complete callback.
	 */
	private Action completeHandler;

	public DataBuffer2 getBuffer()
	{
		return buffer;
	}
	
	public void setBuffer(DataBuffer2 value)
	{
		buffer = value;
	}
	
	private long duration;

	public long getDuration()
	{
		return duration;
	}
	
	public void setDuration(long value)
	{
		duration = value;
	}
	
	public int getCount()
	{
		return count;
	}
	
	void setCount(int value)
	{
		count = value;
	}
	
	public boolean isDone()
	{
		return done;
	}
	
	public void setDone(boolean value)
	{
		done = value;
	}
	
	private Callback2<Exception> getErrorHandler(){
		return errorHandler;
	}
	
	private Action getCompleteHandler(){
		return completeHandler;
	}
	
	/**
	 * Invokes the error handler if it exists.
	 */
	void fireError(Exception ex)
	{
		// With no handler set, the error is silently dropped.
		Callback2<Exception> handler = getErrorHandler();
		if (handler != null)
		{
			handler.invoke(ex);
		}
	}
	
	/**
	 * Invokes the complete handler if it exists.
	 */
	void fireComplete()
	{
		Action handler = getCompleteHandler();
		if (handler != null)
		{
			handler.invoke();
		}
	}
	
	/**
	 * Initializes a new instance of the {@link BufferTransfer} class.
	 * <param name="buffer">The buffer.</param>
	 * <param name="count">The count.</param>
	 */
	public BufferTransfer(DataBuffer2 buffer, int count)
	{
			// Duration stays 0 and done stays false until set.
			setBuffer(buffer);
			setCount(count);
	}
}
