/*
 * Saves the user's entered document data. start pulls the list of inputs from the request payload,
 * keeps it in submittedInputs and sends it in a save request. onResult then wraps the reply with
 * the stored state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataResponse;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.dto.UserInputRequest;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.util.Analytics2;

import java.util.List;

public class SubmitUserInputService extends BaseService<SaveDocumentDataResponse> {

    /**
     * Holds the inputs of the latest start and stays set after the reply arrives.
     */
    public List<UserInputResult> submittedInputs;

    public SubmitUserInputService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput serviceInput) {
        Analytics2.log("Submit User Input started*");
        sessionState = serviceInput.state;
        // The input must be a UserInputRequest whose options are a Payload; anything else throws
        // ClassCastException here.
        submittedInputs = ((UserInputRequest.Payload) ((UserInputRequest) serviceInput).options).inputs;
        WebSocketClient client = (WebSocketClient) network;
        client.sendRequest(RequestFactory.createSaveDocumentDataRequest(client.nextRequestId(), client.token, sessionState, submittedInputs), sessionState);
    }

    @Override
    public ServiceResponse<SaveDocumentDataResponse> onResult(WebSocketResponse response) {
        Analytics2.log("Submit User Input finished*");
        return new ServiceResponse<>(sessionState, response);
    }
}
