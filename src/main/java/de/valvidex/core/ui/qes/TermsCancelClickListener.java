package de.valvidex.core.ui.qes;

import android.view.View;

import de.valvidex.core.util.Analytics2;

/**
 * The terms were declined: asks through the abort dialog whether to end the signing.
 */
public class TermsCancelClickListener implements View.OnClickListener {
    public final IDnowQesTermsActivity activity;

    public TermsCancelClickListener(IDnowQesTermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics2.logEvent("Terms_Cancel Button");
        IDnowQesTermsActivity.showExitDialog(activity);
    }
}
