package media.icelink;

/**
* Represents a blank video sink.
*/
public class NullVideoSink extends MediaTrackBase {
    private long frameCount = 0;

    private Object lock = new Object();

    private void flushPendingSink(final Promise<Object> pendingSink) {

        // Must be called under lock. The field is cleared before resolving, so each pending sink
        // resolves only once.
        if (pendingSink != null && frameCount >= this.startFrame) {
            this.pendingSink = null;
            // Resolving off this thread keeps continuations from running while the lock is held.
            BackgroundWorker.runAsync(new Action() {
                @Override
                public void invoke() {
                    pendingSink.resolve(null);
                }
            });
        }

    }

    /**
    * Gets a name describing the track.
    */
    @Override
    public String getDescription() {
        return Strings.format("Null Video Sink ({0})", super.getFormat() == null ? "" : super.getFormat().getDescription());
    }

    @Override
    protected void processBuffer(EventArgs e, VideoFrame buffer) {

        // The count and the pending sink are read and changed only under this lock.
        synchronized (this.lock) {

            // increment the frame count
            this.frameCount++;

            // resolve the pending sink once the start frame is reached
            flushPendingSink(this.pendingSink);

        }

    }

    @Override
    protected void releaseResources() {

    }

    private Promise<Object> pendingSink = null;

    private long startFrame = 0;
}
