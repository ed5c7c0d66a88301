/*
 * Click handler for the terms screen's close button, which opens the abort dialog through
 * showExitDialog rather than closing directly.
 */
package de.valvidex.core.ui.qes;

import android.view.View;

public class TermsBackClickListener implements View.OnClickListener {
    public final IDnowQesTermsActivity activity;

    public TermsBackClickListener(IDnowQesTermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IDnowQesTermsActivity.showExitDialog(activity);
    }
}
