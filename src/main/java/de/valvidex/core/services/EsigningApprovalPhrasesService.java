/*
 * Requests the e-signing approval phrases for the current session state and returns the reply
 * wrapped with that state. The request carries only the next request id and the client's token.
 * start must come before onResult, which reuses the stored state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;

public class EsigningApprovalPhrasesService extends BaseService<EsigningGetApprovalPhrasesResponse>  {

    public EsigningApprovalPhrasesService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput serviceInput) {
        sessionState = serviceInput.state;
        // Throws ClassCastException unless the network is a WebSocketClient.
        WebSocketClient client = (WebSocketClient) network;
        client.sendRequest(RequestFactory.createEsigningGetApprovalPhrasesRequest(client.nextRequestId(), client.token, sessionState), sessionState);
    }

    @Override
    public ServiceResponse<EsigningGetApprovalPhrasesResponse> onResult(WebSocketResponse response) {
        String message = "onResult response: " + response.toString();
        return new ServiceResponse<>(sessionState, response);
    }
}
