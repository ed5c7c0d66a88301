package fm.icelink.stun;

import media.icelink.BufferTransform;
import media.icelink.HashType;
import media.icelink.Strings;
import media.icelink.Utf8Codec;

/**
* Computes keys for STUN messages.
*/
public abstract class StunKeys
{
	/**
	* Computes an MD5 key using username, realm and password.
	*/
	public static byte[] computeMd5Key(
		String username, 
		String realm, 
		String password)
	{
		String details = Strings.format("{0}:{1}:{2}", username, realm, password);
		return BufferTransform.applyTextTransform(HashType.Md5, details).toArray();
	}

	/**
	* Converts a string into a byte array using UTF-8 encoding.
	*/
	public static byte[] toUtf8Bytes(
		String value)
	{
		return Utf8Codec.encode(value);
	}
}
