/*
 * Maps between SRTP protection profiles, their numeric ids and their names, and chooses an id for
 * an encryption mode. Four profiles are known: AES-128 counter mode or the null cipher, each with
 * an 80-bit or a 32-bit HMAC-SHA1 tag.
 */
package media.icelink;

public class SrtpProfiles
{
	/**
	 * Unknown or null profiles yield 0, which matches none of the ids here, so toProfileName(0)
	 * returns null.
	 */
	public static int toProfileId(SrtpProfile profile)
	{
		if (Asn1Utils.equalValues(profile, SrtpProfile.Aes128Strong))
			return getAes128CmSha180Id();
		if (Asn1Utils.equalValues(profile, SrtpProfile.Aes128Weak))
			return getAes128CmSha132Id();
		if (Asn1Utils.equalValues(profile, SrtpProfile.NullStrong))
			return getNullSha180Id();
		if (Asn1Utils.equalValues(profile, SrtpProfile.NullWeak))
			return getNullSha132Id();

		return 0;
	}

	/**
	 * The profile id of a stream's encryption mode, as its SDES keys are used: AES-128 with the
	 * 80-bit tag, or the null cipher with the same tag.
	 */
	public static int fromEncryptionMode(EncryptionMode mode)
	{
		// Any mode other than Aes128Strong, including null, maps to id 5.
		return mode == EncryptionMode.Aes128Strong ? getAes128CmSha180Id() : getNullSha180Id();
	}

	/**
	 * Compared against the four names with Asn1Utils.equalValues. An unrecognized name yields 0.
	 */
	public static int fromProfileName(String profileName)
	{
		if (Asn1Utils.equalValues(profileName, getAes128CmSha180Name()))
			return getAes128CmSha180Id();
		if (Asn1Utils.equalValues(profileName, getAes128CmSha132Name()))
			return getAes128CmSha132Id();
		if (Asn1Utils.equalValues(profileName, getNullSha180Name()))
			return getNullSha180Id();
		if (Asn1Utils.equalValues(profileName, getNullSha132Name()))
			return getNullSha132Id();

		return 0;
	}

	/**
	 * Inverse of fromProfileName for the ids 1, 2, 5 and 6. For example, 2 gives
	 * SRTP_AES128_CM_HMAC_SHA1_32, and any other id gives null.
	 */
	public static String toProfileName(int profileId)
	{
		if (profileId == getAes128CmSha180Id())
			return getAes128CmSha180Name();
		if (profileId == getAes128CmSha132Id())
			return getAes128CmSha132Name();
		if (profileId == getNullSha180Id())
			return getNullSha180Name();
		if (profileId == getNullSha132Id())
			return getNullSha132Name();

		return null;
	}

	public static int getAes128CmSha132Id()
		{ return 0x0002; }

	public static String getAes128CmSha132Name()
		{ return "SRTP_AES128_CM_HMAC_SHA1_32"; }

	public static int getAes128CmSha180Id()
		{ return 0x0001; }

	public static String getAes128CmSha180Name()
		{ return "SRTP_AES128_CM_HMAC_SHA1_80"; }

	public static int getNullSha132Id()
		{ return 0x0006; }

	public static String getNullSha132Name()
		{ return "SRTP_NULL_HMAC_SHA1_32"; }

	public static int getNullSha180Id()
		{ return 0x0005; }

	public static String getNullSha180Name()
		{ return "SRTP_NULL_HMAC_SHA1_80"; }
}
