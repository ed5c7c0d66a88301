/*
 * Tells the server that signing was submitted for the current session state and hands back the
 * reply with that state. Only the request id and the token are sent.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;

public class EsigningSubmittedService extends BaseService<EsigningConsentScreenAndSendOtpSmsResponse> {

    public EsigningSubmittedService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput serviceInput) {
        sessionState = serviceInput.state;
        // start must run first, both to set sessionState for onResult and because this cast
        // requires the network to be a WebSocketClient.
        WebSocketClient client = (WebSocketClient) network;
        client.sendRequest(RequestFactory.createEsigningSigningSubmittedRequest(client.nextRequestId(), client.token, sessionState), sessionState);
    }

    @Override
    public ServiceResponse<EsigningConsentScreenAndSendOtpSmsResponse> onResult(WebSocketResponse response) {
        String message = "onResult response: " + response.toString();
        return new ServiceResponse<>(sessionState, response);
    }
}
