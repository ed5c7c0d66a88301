package de.valvidex.core.ui.presenters;

import android.os.CountDownTimer;

import de.valvidex.core.ui.viewinterface.TimeoutView;

/**
 * The background timeout of the ident screen: the timer that runs while the screen is stopped and
 * when it was stopped, so that on resume the time away can be checked against the setting.
 */
public class TimeoutOwner {

    public final TimeoutView view;
    public CountDownTimer timer;
    public boolean paused;
    public long pausedAt;
    /**
     * While true, the timer's expiry ends the session.
     */
    public boolean active = true;

    public TimeoutOwner(TimeoutView view) {
        this.view = view;
    }
}
