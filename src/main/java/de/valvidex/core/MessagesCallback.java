/*
 * Reports the outcome of the asset-message fetch made when the SDK version is not allowed. A
 * non-null reply sends its wrong-SDK message to the orchestrator's listener as an ERROR result and
 * logs it, while a null reply or a failed call goes through IDnowOrchestrator.reportFailure.
 */
package de.valvidex.core;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.data.rest.IDnowMessagesResponse;
import de.valvidex.core.util.Analytics2;

public class MessagesCallback extends IDnowOrchestrator.IdentCallback {

    public final IDnowOrchestrator orchestrator;

    public MessagesCallback(IDnowOrchestrator orchestrator) {
        orchestrator.super();
        this.orchestrator = orchestrator;
    }

    @Override
    public void onSuccess(Object messages) {
        IDnowMessagesResponse response = (IDnowMessagesResponse) messages;
        if (UiHelper.isNotNull(response)) {
            String redirectString = response.getWrongSdkMessage();
            orchestrator.listener.onIdentResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR, redirectString));
            Analytics2.logError("Ident Start Failure",redirectString);
        }else{
            IDnowOrchestrator.reportFailure(orchestrator, "Ident start failure");
        }
    }

    @Override
    public void onFailure(String failureText) {
        // The failure text is passed on unchanged.
        IDnowOrchestrator.reportFailure(orchestrator, failureText);

    }
}
