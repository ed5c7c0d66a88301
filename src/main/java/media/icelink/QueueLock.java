package media.icelink;

/**
 * The monitor that guards a dispatch queue's list.
 */
class QueueLock {
}
