package media.icelink;

/**
 * The base of the plain value holders.
 */
abstract class HolderBase {
}
