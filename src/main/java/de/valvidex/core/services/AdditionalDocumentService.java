/*
 * Sends the additional-document image capture request for the current session state and wraps the
 * reply unchanged in a ServiceResponse. start must run before onResult, because onResult reuses
 * the state that start stored.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.util.Analytics2;

public class AdditionalDocumentService extends BaseService<AddDocumentImageCaptureResponse> {

    public AdditionalDocumentService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput serviceInput) {
        sessionState = serviceInput.state;
        Analytics2.log("Additional Document started*");
        // The network must be a WebSocketClient; any other NetworkCallback makes this cast throw
        // ClassCastException.
        WebSocketClient client = (WebSocketClient) network;
        int requestId = client.nextRequestId();
        // The image is whatever SessionFrameHolder holds for this state. It is sent as returned,
        // together with the client's token.
        byte[] image = SessionFrameHolder.getInstance().getImageForState(sessionState);
        client.sendRequest(RequestFactory.createAdditionalDocumentImageCaptureRequest(requestId, client.token, sessionState, image), sessionState);
    }

    @Override
    public ServiceResponse<AddDocumentImageCaptureResponse> onResult(WebSocketResponse response) {
        Analytics2.log("Additional Document finished*");
        return new ServiceResponse<>(sessionState, response);
    }
}
