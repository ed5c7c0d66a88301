/*
 * Handles the reply to the ident start call. A non-null response supplies the session key, which
 * is stored on the orchestrator and passed to IDnowOrchestrator.continueIdent with 0, and its
 * mobile number is copied into SessionFrameHolder. A null reply or a failed call is reported
 * through reportFailure.
 */
package de.valvidex.core;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.data.rest.IDnowStartResponse;
import de.valvidex.core.dto.SessionFrameHolder;

public class StartResponseCallback extends IDnowOrchestrator.IdentCallback {

    public final IDnowOrchestrator orchestrator;

    public StartResponseCallback(IDnowOrchestrator orchestrator) {
        orchestrator.super();
        this.orchestrator = orchestrator;
    }

    @Override
    public void onSuccess(Object start) {
        IDnowStartResponse response = (IDnowStartResponse) start;
        // only go ahead if the start response could be fetched
        if (UiHelper.isNotNull(response)) {
            orchestrator.sessionKey = response.getSessionKey();
            IDnowOrchestrator.continueIdent(orchestrator, 0, response.getSessionKey());
            SessionFrameHolder.getInstance();
            response.getEmail();
            // Set after continueIdent returns, so code that runs synchronously inside
            // continueIdent does not yet see the new number.
            SessionFrameHolder.getInstance().mobileNumber = response.getMobile();

        }else{
            IDnowOrchestrator.reportFailure(orchestrator, "Ident start failure");
        }
    }

    @Override
    public void onFailure(String failureText) {
       IDnowOrchestrator.reportFailure(orchestrator, failureText);
    }
}
