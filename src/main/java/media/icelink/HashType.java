package media.icelink;

/**
 * Hash algorithms of MessageDigestTransform.
 */
public enum HashType
{
	Md5,
	Sha1,
	Sha256
}
