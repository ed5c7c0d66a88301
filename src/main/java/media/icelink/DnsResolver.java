package media.icelink;

/**
 * Represents a DnsResolver.
 */
public abstract class DnsResolver {
	private static ILogger log = Log.getLoggerFor(DnsResolver.class);

	/**
	 * Resolves the specified DNS name. If unable to resolve, the callback will be passed an empty array.
	 * @param dnsName The DNS name.
	 * @param then The callback.
	 * @param state The state object.
	 */
	public static void resolve(final String dnsName, BiAction<String[], Object> then, final Object state) {
		// The public entry point always resolves with async set to false.
		resolveDns(dnsName, then, state, false);
	}

	static void resolveDns(final String name, final BiAction<String[], Object> callback, final Object state,
			boolean async) {
		// Any exception while building or starting the resolver is logged and reported through the
		// callback as an empty array, so callers never see it thrown.
		try {
			final DnsResolver2 resolver = new DnsResolver2(name, callback, state);
			resolver.resolveAsync(async);
		} catch (Exception e) {
			log.debugException(Format.format("Could not resolve DNS name '{0}'.", name), e);
			callback.invoke(new String[0], state);
		}
	}
}
