package media.icelink;

/**
 * The state of an ICE candidate pair in the check list.
 */
public enum CandidatePairState {
    New,
    Waiting,
    InProgress,
    Succeeded,
    Failed,
    Closed
}
