/*
 * Reports a 432 Missing Username STUN error; getMessage joins the error kind's text and the
 * trimmed reason with a space, first storing a fixed default reason when the reason is null.
 */
package fm.icelink.stun;

import media.icelink.ErrorKind;
import media.icelink.Strings;

/**
 * Server responded with 432 Missing Username.
 */
public class MissingUsernameError extends StunError
{
	// constructors
	public MissingUsernameError(String reason)
	{
		super(ErrorKind.StunMissingUsername, reason);
	}

	// overriden methods
	@Override
	public String getMessage()
	{
		String text = super.getErrorKind().toString();
		if (super.getReason() == null)
		{
			super.setReason("Server responded with 432 Missing Username.");
		}
		text = Strings.concat(text, " ", super.getReason().trim());
		return text;
	}
}
