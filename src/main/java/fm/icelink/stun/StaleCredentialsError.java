/*
 * Reports a 430 Stale Credentials STUN error; getMessage joins the error kind's text and the
 * trimmed reason with a space, first storing a fixed default reason when the reason is null.
 */
package fm.icelink.stun;

import media.icelink.ErrorKind;
import media.icelink.Strings;

/**
 * Server responded with 430 Stale Credentials.
 */
public class StaleCredentialsError extends StunError
{
	// constructors
	public StaleCredentialsError(String reason)
	{
		super(ErrorKind.StunStaleCredentials, reason);
	}

	// overriden methods
	@Override
	public String getMessage()
	{
		String text = super.getErrorKind().toString();
		if (super.getReason() == null)
		{
			super.setReason("Server responded with 430 Stale Credentials.");
		}
		text = Strings.concat(text, " ", super.getReason().trim());
		return text;
	}
}
