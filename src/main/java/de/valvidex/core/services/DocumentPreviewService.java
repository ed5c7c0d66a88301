/*
 * Tells the server whether the user accepted the captured document image. start sends a
 * confirmation request carrying the confirmed flag and side taken from a DocumentPreviewInput;
 * onResult logs completion and wraps the response with the state stored by start.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.DocumentImageCaptureResponse;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.DocumentPreviewInput;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.util.Analytics2;

public class DocumentPreviewService extends BaseService<DocumentImageCaptureResponse> {

    /**
     * Overwritten from the input on every start; false before the first start.
     */
    public boolean confirmed = false;
    public int side;

    public DocumentPreviewService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput input) {
        Analytics2.log("Document Preview started*");
        sessionState = input.state;
        // The input must be a DocumentPreviewInput, or this cast throws ClassCastException.
        DocumentPreviewInput options = (DocumentPreviewInput) input;
        confirmed = options.options.confirmed;
        side = options.options.side;
        WebSocketClient webSocketClient = ((WebSocketClient) network);

        webSocketClient.sendRequest(
                RequestFactory.createDocumentImageConfirmationRequest(
                        webSocketClient.nextRequestId(),
                        webSocketClient.token,
                        sessionState,
                        confirmed,
                        side
                ),
                sessionState
        );
    }

    @Override
    public ServiceResponse<DocumentImageCaptureResponse> onResult(WebSocketResponse response) {
        Analytics2.log("Document Preview finished*");
        return new ServiceResponse<>(
                sessionState,
                response
        );
    }

}
