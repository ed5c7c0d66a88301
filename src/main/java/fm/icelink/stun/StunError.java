package fm.icelink.stun;

import media.icelink.ErrorKind;

/**
 * Base of the STUN and TURN errors: an error kind and the server's reason. Subclasses build
 * their message from both.
 */
public abstract class StunError extends Exception
{
	private ErrorKind errorKind;
	private String reason;

	protected StunError(ErrorKind errorKind, String reason)
	{
		this.errorKind = errorKind;
		this.reason = reason;
	}

	public ErrorKind getErrorKind()
	{
		return this.errorKind;
	}

	public String getReason()
	{
		return this.reason;
	}

	public void setReason(String value)
	{
		this.reason = value;
	}
}
