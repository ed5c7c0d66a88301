package media.icelink;

/**
 * Kinds of STUN and TURN error responses (the error classes in fm.icelink.stun name them).
 */
public enum ErrorKind
{
	StunTryAlternate,
	StunBadRequest,
	StunUnauthorized,
	StunTurnForbidden,
	StunTurnMobilityForbidden,
	StunStaleCredentials,
	StunMissingUsername,
	StunTurnAllocationMismatch,
	StunTurnWrongCredentials,
	StunTurnUnsupportedTransportProtocol,
	StunTurnPeerAddressFamilyMismatch,
	StunTurnConnectionAlreadyExists,
	StunTurnConnectionTimeoutOrFailure,
	StunTurnAllocationQuotaReached,
	StunServerError,
	StunTurnInsufficientCapacity
}
