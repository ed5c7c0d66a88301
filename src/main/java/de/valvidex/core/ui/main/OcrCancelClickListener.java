/*
 * Handles a tap on the cancel control of the OCR result screen by logging the event and showing
 * the abort dialog over the host's activity.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;

public class OcrCancelClickListener implements View.OnClickListener {

    public final OcrResultFragment host;

    public OcrCancelClickListener(OcrResultFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // When the host's activity is not an IDnowActivity, nothing happens, not even the log
        // event.
        if (host.activity instanceof IDnowActivity) {
            Analytics2.logEvent("OCR_Result_Cancel button");
            IDnowActivity activity = (IDnowActivity) host.activity;

            AbortDialogFragment.show(activity);
        }
    }
}
