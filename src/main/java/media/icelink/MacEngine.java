package media.icelink;

/**
 * Base of the message authentication code engines: one engine is made for one algorithm and key,
 * and computes the MAC of each buffer on its own.
 */
public abstract class MacEngine {

	private MacAlgorithm algorithm;

	/**
	 * Gets the MAC algorithm.
	 */
	public MacAlgorithm getAlgorithm() {
		return algorithm;
	}

	public MacEngine(MacAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

	protected abstract DataBuffer2 computeMac(DataBuffer2 data);

	protected abstract void reset();
}
