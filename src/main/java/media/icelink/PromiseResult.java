package media.icelink;

/**
 * The value that a settled promise of {@link ValueHolder3} holds.
 */
class PromiseResult {
}
