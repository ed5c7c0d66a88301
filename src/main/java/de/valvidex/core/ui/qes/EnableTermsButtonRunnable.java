/*
 * Runnable that enables the terms screen's continue button only when the terms are accepted and
 * the requested state is enabled. termsAccepted is read when it runs, not when it is created.
 */
package de.valvidex.core.ui.qes;

public class EnableTermsButtonRunnable implements Runnable {
    public final IDnowQesTermsActivity activity;
    public final boolean enabled;

    public EnableTermsButtonRunnable(IDnowQesTermsActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        activity.confirmButton.setEnabled(activity.termsAccepted && enabled);
    }
}
