/*
 * Stores the new acceptance first and only then re-evaluates the continue button against current
 * connectivity, so the posted runnable reads the updated termsAccepted.
 */
package de.valvidex.core.ui.qes;

import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.util.IDnowCommonUtils;

public class TermsCheckListener implements IDnowLottieCheckBox.CheckedChangeListener {
    public final IDnowQesTermsActivity activity;

    public TermsCheckListener(IDnowQesTermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(IDnowLottieCheckBox castView, boolean isChecked) {
        IDnowQesTermsActivity.setTermsAccepted(activity,isChecked);
        IDnowQesTermsActivity.setConfirmEnabled(activity, IDnowCommonUtils.isNetworkConnected(activity));
    }
}
