/*
 * Requests an OAuth token from the server for the given session state, sending a generate-token
 * request with the client's next request id and current token. onResult pairs the response with
 * the state stored by start, so start must run before onResult for that state to be set.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;

public class OauthTokenService extends BaseService<GenerateOauthTokenResponse> {

    public OauthTokenService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput input) {
        sessionState = input.state;
        // The NetworkCallback must be a WebSocketClient; any other implementation makes this cast
        // throw.
        WebSocketClient webSocketClient = ((WebSocketClient) network);
        webSocketClient.sendRequest(
                RequestFactory.createGenerateOauthTokenRequest(
                        webSocketClient.nextRequestId(),
                        webSocketClient.token,
                        sessionState
                ),
                sessionState
        );
    }

    @Override
    public ServiceResponse<GenerateOauthTokenResponse> onResult(WebSocketResponse response) {
        String text = "onResult response: " + response.toString();
        return new ServiceResponse<>(
                sessionState,
                response
        );
    }

}
