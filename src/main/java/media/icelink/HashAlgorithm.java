package media.icelink;

/**
 * Represents a hash algorithm.
 */
public abstract class HashAlgorithm {
	private String name;
	private String type;

	/**
	 * Name and type are set only here; the setters are private, so subclasses cannot change them
	 * after construction.
	 */
	public HashAlgorithm(String name, String type) {
		setName(name);
		setType(type);
	}

	private void setName(String value) {
		name = value;
	}

	private void setType(String value) {
		type = value;
	}

	/**
	 * Gets the name of the algorithm.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the type of the algorithm.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the MD5 algorithm.
	 */
	public static String getMd5() {
		// These static getters return lowercase name strings, not HashAlgorithm instances.
		return "md5";
	}

	/**
	 * Gets the SHA-1 algorithm.
	 */
	public static String getSha1() {
		return "sha-1";
	}

	/**
	 * Gets the SHA-256 algorithm.
	 */
	public static String getSha256() {
		return "sha-256";
	}
}
