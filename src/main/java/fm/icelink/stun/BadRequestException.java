package fm.icelink.stun;

import media.icelink.ErrorKind;
import media.icelink.Strings;

/**
* Represents a STUN bad request error.
*/
public class BadRequestException extends StunError
{
	/**
	* Creates a new instance of a {@link BadRequestException}.
	*/
	public BadRequestException(
		String realm)
	{
		super(ErrorKind.StunBadRequest, realm);
	}

	@Override
	public String getMessage()
	{
		String errorText = super.getErrorKind().toString();
		if (super.getReason() == null)
		{
			super.setReason("Server responded with 400 Bad Request.");
		}

		return Strings.concat(errorText, " ", super.getReason().trim(), " Stun request was malformed.");
	}
}
