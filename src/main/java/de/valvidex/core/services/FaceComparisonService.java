/*
 * Asks the server to compare faces for the given session state by sending a face-comparison
 * request with the client's next request id and token. The inherited onResult then wraps the
 * response with the state stored here.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;

public class FaceComparisonService extends BaseService<FaceComparisonResponse> {

    public FaceComparisonService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput input) {
        sessionState = input.state;
        WebSocketClient webSocketClient = ((WebSocketClient) network);
        webSocketClient.sendRequest(
                RequestFactory.createFaceComparisonRequest(
                        webSocketClient.nextRequestId(),
                        webSocketClient.token,
                        sessionState
                ),
                sessionState
        );
    }

}
