package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationResponse;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;

/**
 * Sends the NFC data verification request for the current state, with the chip reader's session
 * id held in SessionFrameHolder.
 */
public class NfcDataVerificationService extends BaseService<NfcDataVerificationResponse> {

    public NfcDataVerificationService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput serviceInput) {
        sessionState = serviceInput.state;
        WebSocketClient client = (WebSocketClient) network;
        int requestId = client.nextRequestId();
        // The chip reader's session id, which the NFC result stored in the shared holder.
        String readIdSessionId = SessionFrameHolder.getInstance().readIdSessionId;
        client.sendRequest(RequestFactory.createNfcDataVerificationRequest(requestId, client.token, sessionState, readIdSessionId), sessionState);
    }

    @Override
    public ServiceResponse<NfcDataVerificationResponse> onResult(WebSocketResponse response) {
        String message = "onResult response: " + response.toString();
        return new ServiceResponse<>(sessionState, response);
    }
}
