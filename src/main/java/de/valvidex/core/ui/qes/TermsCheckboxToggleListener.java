/*
 * Click handler that lets taps on the terms text toggle the terms checkbox, whose state drives
 * acceptance.
 */
package de.valvidex.core.ui.qes;

import android.view.View;

public class TermsCheckboxToggleListener implements View.OnClickListener {
    public final IDnowQesTermsActivity activity;

    public TermsCheckboxToggleListener(IDnowQesTermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.termsCheckBox.toggle();
    }
}
