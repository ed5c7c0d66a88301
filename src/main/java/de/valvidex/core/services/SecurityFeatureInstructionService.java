/*
 * Asks the server for a security-feature instruction for the given session state. start logs the
 * start and sends an instruction request with the client's next request id and token. onResult
 * logs completion and returns the response paired with the state stored by start, so start must
 * run first for that state to be set.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.util.Analytics2;

public class SecurityFeatureInstructionService extends BaseService<SecurityFeatureShowFrontInstructionResponse> {

    public SecurityFeatureInstructionService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput input) {
        Analytics2.log("SF Instruction started*");
        sessionState = input.state;
        // Requires the NetworkCallback to be a WebSocketClient; any other type makes this cast
        // throw.
        WebSocketClient webSocketClient = ((WebSocketClient) network);
        webSocketClient.sendRequest(
                RequestFactory.createInstructionRequest(
                        webSocketClient.nextRequestId(),
                        webSocketClient.token,
                        sessionState
                ),
                sessionState
        );
    }

    @Override
    public ServiceResponse<SecurityFeatureShowFrontInstructionResponse> onResult(WebSocketResponse response) {
        Analytics2.log("SF Instruction finished*");
        return new ServiceResponse<>(
                sessionState,
                response
        );
    }

}
