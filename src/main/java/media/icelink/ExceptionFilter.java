package media.icelink;

/**
 * Filters exceptions occurring in other threads. May be used to request that an operation be retried.
 */
public interface ExceptionFilter
{
	/**
	 * Determines whether an operation should be retried in the event of an exception.
	 * @param ex The exception.
	 * @return <c>true</c> if a retry should be attempted; otherwise, <c>false</c>.
	 */
	boolean shouldRetry(Exception ex);
}
