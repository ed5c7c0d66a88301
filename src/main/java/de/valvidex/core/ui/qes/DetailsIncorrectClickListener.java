/*
 * Handles the name confirmation screen's details-incorrect link by logging an analytics event and
 * showing an alert that tells the user to ask their provider for updated documents.
 */
package de.valvidex.core.ui.qes;

import android.view.View;

import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.LocalizedStrings;

public class DetailsIncorrectClickListener implements View.OnClickListener {
    public final IDnowQesNameConfirmingActivity activity;

    public DetailsIncorrectClickListener(IDnowQesNameConfirmingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics2.logEvent("Confirm name_Details incorrect Button");
        // localizeOr is given the English text as the alternative to the localized key.
        activity.showAlert(LocalizedStrings.localizeOr("idnow.platform.qes.contract.nameConfirmation.alert.message","If the details are incorrect you will not be able to complete signing. Please contact your provider to send updated documents."));
    }
}
