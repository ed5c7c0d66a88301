package de.valvidex.core.ui;

/**
 * Brings the ident screen's step views back on the main thread: the status and the loading go and
 * the step's bar shows.
 */
public class UpdateUiRunnable implements Runnable {

    public final IDnowActivity activity;

    public UpdateUiRunnable(IDnowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.stateViews != null) {
            activity.stateViews.showStep(activity);
        }
    }
}
