package de.valvidex.core.ui;

/**
 * Ends the capture step once the security feature's time ran out on the scan screen.
 */
public class ExitTask implements Runnable {

    public final IDnowActivity activity;

    public ExitTask(IDnowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        IDnowActivity.endCapture(activity);
    }
}
