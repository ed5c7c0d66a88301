package de.valvidex.core.services;

import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.CountdownListeners;
import de.valvidex.core.util.CountdownTimerWrapper;
import de.valvidex.core.util.TimerHandle;

/**
 * A screen's countdown: counts the given time down in the given steps and logs when it ran out.
 * The running countdown is held in timer, so its owner can cancel it.
 */
public class TimeoutTimer implements CountdownListeners.TickListener {
    public final int timeoutMillis;
    public final int intervalMillis;
    public TimerHandle timer;
    public boolean expired;

    public TimeoutTimer(int timeoutMillis, int intervalMillis) {
        this.timeoutMillis = timeoutMillis;
        this.intervalMillis = intervalMillis;
    }

    /**
     * Starts the countdown from the full time; a running one is replaced.
     */
    public TimerHandle start() {
        if (timer != null) {
            ((CountdownTimerWrapper) timer).timer.cancel();
        }
        expired = false;
        timer = new CountdownTimerWrapper(timeoutMillis, intervalMillis, this).start();
        return timer;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        expired = true;
        Analytics2.logEvent("Timeout after " + timeoutMillis + " ms");
    }
}
