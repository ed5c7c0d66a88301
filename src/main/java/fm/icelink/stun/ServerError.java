package fm.icelink.stun;

import media.icelink.ErrorKind;
import media.icelink.Strings;

/**
 * Server responded with 500 Server Error.
 */
public class ServerError extends StunError
{
	// constructors
	public ServerError(String reason)
	{
		super(ErrorKind.StunServerError, reason);
	}

	// overriden methods
	@Override
	public String getMessage()
	{
		String text = super.getErrorKind().toString();
		// The constructor stores the given reason, and null falls back to the fixed default
		// text.
		if (super.getReason() == null)
		{
			super.setReason("Server responded with 500 Server Error.");
		}
		text = Strings.concat(text, " ", super.getReason().trim());
		return text;
	}
}
