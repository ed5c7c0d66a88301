package media.icelink;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Marks a stretch of a dispatch queue's work (a batch, or one item): held from enter to exit by
 * the dispatching thread.
 */
class DispatchHook {

    private final ReentrantLock lock = new ReentrantLock();

    public void enter() {
        this.lock.lock();
    }

    public void exit() {
        this.lock.unlock();
    }
}
