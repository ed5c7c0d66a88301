package media.icelink;

/**
 * Represents a failure that can occur during attempted operation.
 */
public class Failure {

	/** Gets or sets the failure type. */
	private FailureType type;
	public FailureType getType()
	{
		return type;
	}
	/** Gets or sets the failure type. */
	public void setType(FailureType value)
	{
		type = value;
	}

	// Public Methods
	/**
	 * Produces a human-readable description of the failure.
	 */
	public String getDescription()
	{
		// Type must be set before this is called, since toString is invoked on it directly.
		String type = getType().toString();
		String message = getMessage2();
		// With no cause message the description is just the type name.
		message = (message != null) ? Strings.concat(type, " ", message) : type;
		message = Strings.trim(message, new char[0]);
		// For example type Unknown with message "timed out" gives "Unknown timed out."
		if (!message.endsWith(".")) { message = Strings.concat(message, "."); }
		return message;
	}

	/** Gets or sets the cause. */
	private Exception cause;
	public Exception getCause()
	{
		return cause;
	}
	/** Gets or sets the cause. */
	public void setCause(Exception value)
	{
		cause = value;
	}

	/** Gets or sets the message. */
	public String getMessage2()
	{
		// The message lives only on the cause, so it is null whenever no cause is set.
		return getCause() == null ? null : getCause().getMessage();
	}
	/** Gets or sets the message. */
	public void setMessage(String value)
	{
		// Replaces any existing cause; a null message clears the cause as well.
		setCause(value == null ? null : new Exception(value));
	}

	/** Creates and initializes a new instance. */
	public Failure()
	{
	}

	/**
	 * Creates and initializes a new instance.
	 */
	public Failure(FailureType type, Exception cause)
	{
		setType(type);
		setCause(cause);
	}

	/**
	 * Creates and initializes a new instance.
	 */
	public Failure(FailureType type, String message)
	{
		setType(type);
		setMessage(message);
	}

	/**
	 * Converts the instance to a string.
	 */
	@Override
	public String toString()
	{
		return getDescription();
	}
}
