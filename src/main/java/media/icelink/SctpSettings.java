/*
 * Accepts zero-checksum, ECN and unordered flags and a stream limit; the class has no fields and
 * each setter has an empty body.
 */
package media.icelink;

public class SctpSettings {
	public SctpSettings(boolean zeroChecksum, boolean ecn, boolean unordered) {
		setZeroChecksumSupport(zeroChecksum);
		setEcnSupport(ecn);
		setUnordered(unordered);
	}

	private void setEcnSupport(boolean ecnSupport) {
	}

	private void setZeroChecksumSupport(boolean isChecksumZero) {
	}

	private void setUnordered(boolean unordered) {
	}

	public void setMaxStreams(int maxStreams) {
	}
}
