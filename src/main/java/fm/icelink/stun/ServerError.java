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
		super(ErrorKind.StunServerError, "Server responded with 500 Server Error.");
	}

	// overriden methods
	@Override
	public String getMessage()
	{
		String text = super.getErrorKind().toString();
		// The constructor always stores the fixed default text, and null falls back to that same
		// text.
		if (super.getReason() == null)
		{
			super.setReason("Server responded with 500 Server Error.");
		}
		text = Strings.concat(text, " ", super.getReason().trim());
		return text;
	}
}
