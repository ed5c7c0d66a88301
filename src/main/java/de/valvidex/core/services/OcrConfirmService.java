/*
 * Sends the user's accept or reject decision on the OCR results to the server. start reads the
 * confirmed flag from the OcrConfirmInput options and sends it with the input's state. onResult
 * then overwrites the stored state with OCR_CONFIRMATION before wrapping the response, so callers
 * get that state whatever state start was given.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.OcrConfirmationResponse;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.OcrConfirmInput;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.util.Analytics2;

public class OcrConfirmService extends BaseService<OcrConfirmationResponse> {

    public OcrConfirmService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput input) {
        Analytics2.log("OCR Confirm started*");
        OcrConfirmInput options = (OcrConfirmInput) input;
        sessionState = options.state;
        // The input must be an OcrConfirmInput whose options are OcrConfirmOptions; either cast
        // throws ClassCastException otherwise.
        boolean isSuccessful =  ((OcrConfirmInput.OcrConfirmOptions) options.options).confirmed;

        WebSocketClient webSocketClient = ((WebSocketClient) network);
        webSocketClient.sendRequest(
                RequestFactory.createOcrConfirmationRequest(
                        webSocketClient.nextRequestId(),
                        webSocketClient.token,
                        sessionState,
                        isSuccessful
                ),
                sessionState
        );
    }

    @Override
    public ServiceResponse<OcrConfirmationResponse> onResult(WebSocketResponse response) {
        sessionState = SessionState.OCR_CONFIRMATION;
        Analytics2.log("OCR Confirm finished*");
        return new ServiceResponse<>(
                sessionState,
                response
        );
    }

}
