package media.icelink;

/**
 * A signal that one thread sets and another waits for; a wait consumes the signal.
 * Callers hold this object's monitor around start and stop.
 */
class ControlState {

    private boolean signalled;

    /**
     * Sets the signal and wakes a waiting thread.
     */
    public void start() {
        this.signalled = true;
        this.notifyAll();
    }

    /**
     * Waits until the signal is set, then clears it.
     */
    public void stop() {
        while (!this.signalled) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        this.signalled = false;
    }
}
