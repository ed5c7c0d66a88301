/*
 * Wraps a reentrant lock that callers bracket around shared work with paired acquire and release
 * calls.
 */
package media.icelink;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Lockable {

    protected Lock lock;

    public Lockable() {
        lock = new ReentrantLock();
    }

    public void acquire() {
        lock.lock();
    }

    /**
     * ReentrantLock throws IllegalMonitorStateException unless the calling thread holds it.
     */
    public void release() {
        lock.unlock();
    }
}
