package media.icelink;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs an action repeatedly, once per interval, from start until stop.
 */
public class IntervalTimer {

    private final int interval;
    private final Action callback;
    private Timer timer;

    /**
     * @param interval The interval in milliseconds.
     * @param callback The action to run.
     */
    public IntervalTimer(int interval, Action callback) {
        this.interval = interval;
        this.callback = callback;
    }

    public synchronized void start() {
        if (this.timer != null) {
            return;
        }
        this.timer = new Timer(true);
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                callback.invoke();
            }
        }, this.interval, this.interval);
    }

    public synchronized void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }
}
