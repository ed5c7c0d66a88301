package media.icelink;

/**
 * The kind of an ICE candidate: a host address, an address a STUN server saw (server reflexive),
 * one a peer saw (peer reflexive), or a TURN relay's.
 */
public enum CandidateType {
    Host,
    ServerReflexive,
    PeerReflexive,
    Relayed
}
