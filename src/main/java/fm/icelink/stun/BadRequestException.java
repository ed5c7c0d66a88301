package fm.icelink.stun;

import media.icelink.ErrorCode;
import media.icelink.Strings;

/**
* Represents a STUN bad request error.
*/
public class BadRequestException extends StunException
{
	/**
	* Creates a new instance of a {@link BadRequestException}.
	*/
	public BadRequestException(
		String realm)
	{
		super(ErrorCode.StunBadRequest, realm);
	}

	@Override
	public String getDescription()
	{
		String errorText = super.getErrorCode().toString();
		if (super.getDetail() == null)
		{
			super.setDetail("Server responded with 400 Bad Request.");
		}

		return Strings.concat(errorText, " ", super.getDetail().trim(), " Stun request was malformed.");
	}
}
