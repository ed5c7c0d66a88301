/*
 * Click handler for the confirm button. It logs an analytics event, then moves on to the privacy
 * consent or ident screen through proceedToIdent.
 */
package de.valvidex.core.ui.qes;

import android.view.View;

import de.valvidex.core.util.Analytics2;

public class NameConfirmClickListener implements View.OnClickListener {
    public final IDnowQesNameConfirmingActivity activity;

    public NameConfirmClickListener(IDnowQesNameConfirmingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics2.logEvent("Confirm name_Confirm Button");
        IDnowQesNameConfirmingActivity.proceedToIdent(activity);
    }
}
