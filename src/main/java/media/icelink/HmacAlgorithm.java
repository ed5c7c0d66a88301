/*
 * Computes HMAC-MD5, HMAC-SHA1 or HMAC-SHA256 of a DataBuffer2 slice with a javax.crypto.Mac. The
 * Mac is keyed once in the constructor from the key buffer's offset and length range.
 */
package media.icelink;

import javax.crypto.spec.SecretKeySpec;

public class HmacAlgorithm extends MacEngine {

	private javax.crypto.Mac mac;

	public HmacAlgorithm(MacAlgorithm algorithm, DataBuffer2 key)
	{
		super(algorithm);
		try
		{
			String algName;
			switch (algorithm)
			{
				case HmacMd5:
					algName = "HmacMD5";
					break;
				case HmacSha1:
					algName = "HmacSHA1";
					break;
				case HmacSha256:
					algName = "HmacSHA256";
					break;
				default:
					throw new Exception("Unrecognized MAC type.");
			}
			this.mac = javax.crypto.Mac.getInstance(algName);
			this.mac.init(new SecretKeySpec(key.getBuffer(), key.getOffset(), key.getLength(), algName));
		}
		catch (Exception ex)
		{
			// An unsupported algorithm, a missing provider or a bad key surfaces here as an
			// unchecked exception wrapping the cause.
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected DataBuffer2 computeMac(DataBuffer2 data)
	{
		this.mac.update(data.getBuffer(), data.getOffset(), data.getLength());
		// doFinal returns the Mac to its keyed initial state, so consecutive computeMac calls
		// never mix their data.
		return DataBuffer2.wrap(this.mac.doFinal());
	}

	@Override
	protected void reset()
	{
	}
}
