package media.icelink;

/**
 * Whether a background worker's loop is between passes (paused) or inside one.
 */
class WorkerControl {

    private volatile boolean paused;

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }
}
