package media.icelink;

import java.util.ArrayList;
import java.util.Arrays;

class IceCandidateList {
	private ArrayList<NegotiableStream> candidates;

	/**
	 * Adds a candidate.
	 * @param candidate The candidate.
	 */
	public void add(NegotiableStream candidate) {
		this.candidates.add(candidate);
	}

	private boolean flagged;

	/**
	 * Gets the flag.
	 * @return The flag.
	 */
	public boolean isFlagged() {
		return this.flagged;
	}

	/**
	 * Gets the candidate labels, default candidate first.
	 * @return The candidate labels.
	 */
	public String[] getIds() {
		// Follows the order of getCandidates, so the default's label comes first when a default is
		// set.
		String[] ids = new String[ArrayLengths.objectArrayLength(this.getCandidates())];
		for (int i = 0; i < ArrayLengths.objectArrayLength(this.getCandidates()); i++) {
			ids[i] = this.getCandidates()[i].getMediaId();
		}
		return ids;
	}

	/**
	 * The candidates.
	 */
	public NegotiableStream[] getCandidates() {
		// With a default set, it goes first and listed candidates with the same id are left out.
		// Example: list A, B, C with default B gives B, A, C. The array is trimmed to the
		// candidates kept.
		NegotiableStream defaultCand = this.getDefault();
		if (this.getDefault() == null) {
			return this.candidates.toArray(new NegotiableStream[0]);
		}
		NegotiableStream[] array = new NegotiableStream[Lists.size(this.candidates) + 1];
		array[0] = defaultCand;
		int index = 1; 
		for (NegotiableStream candidate : this.candidates) {
			if (!Asn1Utils.isEqual(candidate.getId(), defaultCand.getId())) {
				array[index] = candidate;
				index = index + 1;
			}
		}
		return Arrays.copyOf(array, index);
	}

	private NegotiableStream defaultCandidate;

	/**
	 * The default candidate.
	 */
	public NegotiableStream getDefault() {
		return this.defaultCandidate;
	}

	/**
	 * Sets the flag.
	 * @param value The flag.
	 */
	public void setFlag(boolean value) {
		this.flagged = value;
	}

	/**
	 * Sets The default candidate.
	 * @param value The default candidate.
	 */
	public void setDefault(NegotiableStream value) {
		this.defaultCandidate = value;
	}

	/**
	 * Creates a new ICE candidate list.
	 */
	public IceCandidateList() {
		this.candidates = new ArrayList<NegotiableStream>();
	}
}
