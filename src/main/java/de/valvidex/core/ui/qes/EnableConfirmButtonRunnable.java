/*
 * Runnable that sets the name confirmation screen's confirm button to a fixed enabled state,
 * posted through runOnUiThread so the view changes on the UI thread.
 */
package de.valvidex.core.ui.qes;

public class EnableConfirmButtonRunnable implements Runnable {
    public final IDnowQesNameConfirmingActivity activity;
    public final boolean enabled;

    public EnableConfirmButtonRunnable(IDnowQesNameConfirmingActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        activity.confirmButton.setEnabled(enabled);
    }
}
