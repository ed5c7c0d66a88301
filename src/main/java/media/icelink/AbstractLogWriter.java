package media.icelink;

/**
 * A write-only text stream to write log messages to.
 */
public abstract class AbstractLogWriter extends LogSink
{

	/**
	 * Subclasses override write; the default implementation discards the text.
	 */
	protected AbstractLogWriter()
	{
	}
	
	/**
	 * Writes a log entry to the stream.
	 * @param text The log entry associated with this log sink.
	 */
	public void write(String text)
	{
		
	}

}
