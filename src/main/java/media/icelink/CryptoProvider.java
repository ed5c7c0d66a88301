/*
 * Enumerates crypto providers, each with a numeric code; the static block indexes every constant
 * by that code in byCode.
 */
package media.icelink;

public enum CryptoProvider {
	BouncyCastle(3);
		
	private static final java.util.Map<Integer, CryptoProvider> byCode = new java.util.HashMap<Integer, CryptoProvider>();
	static {
		for (CryptoProvider v : java.util.EnumSet.allOf(CryptoProvider.class)) {
			byCode.put(v.getCode(), v);
		}
	}
	private final int code;
	CryptoProvider(int code) {
		this.code = code;
	}
	public int getCode() {
		return this.code;
	}
}
