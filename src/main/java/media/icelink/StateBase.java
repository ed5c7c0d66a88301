package media.icelink;

/**
 * The base of the plain state holders.
 */
abstract class StateBase {
}
