/*
 * Every static method draws from one shared RandomSource while holding one static lock, so
 * concurrent callers are served one at a time.
 */
package media.icelink;

public abstract class ThreadSafeRandom {

	private static RandomSource _generator = new RandomSource();
	private static Object _lock = new Object();

	public static int nextInt() {
		synchronized (_lock) {
			return _generator.nextInt();
		} 
	}

	public static int nextIntBelow(int boundary) {
		synchronized (_lock) {
			return _generator.nextIntBelow(boundary);
		}
	}

	public static int nextIntRange(int lowerBoundary, int upperBoundary) {
		synchronized (_lock) { 
			return _generator.nextIntInRange(lowerBoundary, upperBoundary);
		}
	}

	public static void nextBytes(byte[] buffer) {
		synchronized (_lock) { 
			_generator.fillBytes(buffer);
		}
	}

	public static double nextDouble() {
		synchronized (_lock) { 
			return _generator.nextDouble();
		}
	}

	public static long nextLong() {
		synchronized (_lock) { 
			// Scales one nextDouble draw by a fixed constant, and the cast truncates toward zero.
			// For example, a draw of 0.5 yields about 4.61E18.
			long i = (long) (_generator.nextDouble() * 9.22337203685478E18);
			return i;
		}
	}

}
