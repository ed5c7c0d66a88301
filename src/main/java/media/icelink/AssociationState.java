package media.icelink;

/**
 * The state of an SCTP association. A new association is closed and has never been opened.
 */
enum AssociationState {
    ClosedNeverOpened
}
