package media.icelink;

/**
 * A signal that one thread sets and another waits for; a wait consumes it. Callers hold this
 * object's monitor around each call.
 */
class WaitSignal {

    private boolean signalled;

    public void signal() {
        this.signalled = true;
        this.notifyAll();
    }

    /**
     * Waits until the signal is set or the given number of milliseconds has passed.
     */
    public void waitFor(int milliseconds) {
        long end = System.currentTimeMillis() + milliseconds;
        long left = milliseconds;
        while (!this.signalled && left > 0) {
            this.await(left);
            left = end - System.currentTimeMillis();
        }
        this.signalled = false;
    }

    public void waitIndefinitely() {
        while (!this.signalled) {
            this.await(0);
        }
        this.signalled = false;
    }

    private void await(long milliseconds) {
        try {
            this.wait(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            this.signalled = true;
        }
    }
}
