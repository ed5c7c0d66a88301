/*
 * Generates EC key pairs and signs and verifies bytes by passing straight through to
 * EcKeyOperations. Each method switches on the registered crypto provider, but BouncyCastle and
 * the default share one branch, so every provider reaches the same call.
 */
package media.icelink;

public class EcKeyAgreement
{

	private static EllipticCurve defaultCurve = EllipticCurve.P256;

	public static EcdsaKey generateDefaultKeyPair()
	{
		return generateKeyPair(defaultCurve);
	}

	public static EcdsaKey generateKeyPair(EllipticCurve curve)
	{
		switch (CryptoRegistry.getInstance().getProvider())
		{
			case BouncyCastle:
			default:
				return EcKeyOperations.generateKeyPair(curve);
		}
	}
	public static byte[] sign(byte[] bytes, EcdsaKey key)
	{
		switch (CryptoRegistry.getInstance().getProvider())
		{
			case BouncyCastle:
			default:
				return EcKeyOperations.sign(bytes, key);
		}
	}
	public static boolean verify(byte[] bytes, byte[] signature, EcdsaKey key)
	{
		switch (CryptoRegistry.getInstance().getProvider())
		{
			case BouncyCastle:
			default:
				return EcKeyOperations.verify(bytes, signature, key);
		}
	}

}
