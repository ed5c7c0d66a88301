package media.icelink;

/**
 * The state of a data channel on its SCTP stream.
 */
public enum InnerDataChannelState {
    New,
    Opening,
    Open,
    Closing,
    Closed,
    Failed
}
