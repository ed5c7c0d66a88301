/*
 * Handles the reply holding the user's original data and starts the signing step. The full name is
 * saved in SessionFrameHolder, then the signing flow stored there earlier by IdentStartCallback
 * picks the next screen. A null reply, a failed call or an unknown flow is reported as a failure
 * through the orchestrator.
 */
package de.valvidex.core;

import android.content.Intent;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.data.rest.IDnowOriginalData;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.util.Analytics2;

public class OriginalDataCallback extends IDnowOrchestrator.IdentCallback {

    public final IDnowOrchestrator orchestrator;

    public OriginalDataCallback(IDnowOrchestrator orchestrator) {
        orchestrator.super();
        this.orchestrator = orchestrator;
    }

    @Override
    public void onSuccess(Object data) {
        IDnowOriginalData originalUserData= (IDnowOriginalData) data;
        if (UiHelper.isNotNull(originalUserData) ) {
            SessionFrameHolder.getInstance().fullName = originalUserData.getFullname();
            // Start the configured signing flow
            String signingFlow = SessionFrameHolder.getInstance().signingFlow;
            // Both known flows open the same name-confirming activity with request code 0 and
            // differ only in the logged text. The case labels must match the stored flow strings
            // exactly, case included.
            switch (signingFlow) {
                case "CONTRACT":
                    Analytics2.logInfo("QES contract flow started");
                    orchestrator.activity.startActivityForResult(new Intent(orchestrator.activity, IDnowQesNameConfirmingActivity.class), 0);
                    break;
                case "QES_ONLY":
                    Analytics2.logInfo("QES only flow started");
                    orchestrator.activity.startActivityForResult(new Intent(orchestrator.activity, IDnowQesNameConfirmingActivity.class), 0);
                    break;
                // Any other value, for example "SIGN", is logged and reported with the flow name
                // appended.
                default:
                    String logText = " Please define flow for " + signingFlow;
                    Analytics2.logInfo(logText);
                    IDnowOrchestrator.reportFailure(orchestrator, logText);
            }
        } else {
            IDnowOrchestrator.reportFailure(orchestrator, "Ident start failure");
        }
    }

    @Override
    public void onFailure(String failureText) {
        IDnowOrchestrator.reportFailure(orchestrator, failureText);
    }
}
