/*
 * Holds an array of RtpStreamInfo candidates behind a plain getter and setter.
 */
package media.icelink;

public class CandidateSet extends AbstractLogWriter {
	private RtpStreamInfo[] _candidates;

	public RtpStreamInfo[] getCandidates() {
		return _candidates;
	}

	/**
	 * Stores the caller's array reference as is, so later changes to that array show through
	 * getCandidates; null is accepted.
	 */
	public void setCandidates(RtpStreamInfo[] value) {
		_candidates = value;
	}

	public void setIndex(int value) {
	}

	public void setCount(int value) {
	}

	public void setActive(boolean value) {
	}

	public void setStreams(RtpStreamInfo[] value) {
	}

	public void setEntries(StreamEntry[] value) {
	}

	public void setComplete(boolean value) {
	}

	public void addEntries(StreamEntry[] value) {
	}

	public void setEnabled(boolean value) {
	}
}
