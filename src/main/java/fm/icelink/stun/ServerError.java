package fm.icelink.stun;

import media.icelink.ErrorCode;
import media.icelink.Strings;

/**
 * Server responded with 500 Server Error.
 */
public class ServerError extends AnimatedCardFragment
{
	// constructors
	public ServerError(String reason)
	{
		super(ErrorCode.StunServerError, "Server responded with 500 Server Error.");
	}

	// overriden methods
	@Override
	public String getMessage()
	{
		String text = super.getErrorCode().toString();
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
